// Stand-in for the app's servers (see StubServer): one area of paths.
package imjserver;

/**
 * A group of paths of the server stand-in. StubServer creates imjserver.<Name>Area for each name
 * in StubServer.AREAS that has a class, and calls register once; each part of the app adds its own
 * area class.
 */
public interface Area {
    void register(StubServer server);
}
