/*
 * Tests the font manager's server tab. It covers listing the server's fonts, downloading one into
 * IMJConfig.getFontPath, which tab stays shown afterwards, and a catalogue whose HTTP response is
 * cut off. The first two tests use the shared server. The third points IMJConfig.HttpServer at a
 * local socket and restores it in finally. Lists are taken as the first child of their container
 * views, and listed reads their items as maps.
 */
package com.selrabex.imjyinid.font;

import static com.selrabex.imjyinid.cloud.CloudServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.cloud.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FontManagerActivityTest
{
    @After
    public void close()
    {
        AppFlow.closeAll();
    }

    /** the server tab lists the fonts the server has; downloading one puts it in the font folder and the local list */
    @Test
    public void downloadsAServerFont() throws Exception
    {
        // The intent's context is the home activity, so CloudServer.home has already set up the
        // app before the font screen starts.
        FontManagerActivity activity = AppFlow.launch(FontManagerActivity.class, new Intent(CloudServer.home(), FontManagerActivity.class));
        activity.findViewById(R.id.cloudfont).performClick();
        ViewGroup server = activity.findViewById(R.id.fontcategorylist);
        // The server list appears as a child view once the catalogue arrives, so both the child
        // and a non-empty count are awaited.
        await("server fonts", () -> server.getChildCount() > 0 && ((ListView) server.getChildAt(0)).getCount() > 0);
        ListView list = (ListView) server.getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ivDownload).performClick();
        File font = new File(IMJConfig.getFontPath(), "DejaVuSansMono-Oblique.ttf");
        ViewGroup local = activity.findViewById(R.id.ll_locallist);
        await("font in the local list", () -> listed((ListView) local.getChildAt(0), font.getName()));
        // The first server row is this seed font, and the downloaded file must equal the seed copy
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/imjserver/seed/" + font.getName()).toPath()), Files.readAllBytes(font.toPath()));
        // After the download the font is no longer listed on the server tab.
        assertFalse(listed((ListView) server.getChildAt(0), font.getName()));
    }

    /** after a download the server tab is still the one shown */
    @Test
    public void downloadKeepsTheServerTab() throws Exception
    {
        FontManagerActivity activity = AppFlow.launch(FontManagerActivity.class, new Intent(CloudServer.home(), FontManagerActivity.class));
        activity.findViewById(R.id.cloudfont).performClick();
        ViewGroup server = activity.findViewById(R.id.fontcategorylist);
        await("server fonts", () -> server.getChildCount() > 0 && ((ListView) server.getChildAt(0)).getCount() > 0);
        ListView list = (ListView) server.getChildAt(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivDownload).performClick();
        ViewGroup local = activity.findViewById(R.id.ll_locallist);
        await("font in the local list", () -> listed((ListView) local.getChildAt(0), "DejaVuSansMono-Oblique.ttf"));
        // page_right stays visible and page_left stays gone, meaning the server page is still the
        // one shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_right).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_left).getVisibility());
    }

    /** the connection drops while the catalogue comes in: the server tab shows the failure, not an empty list */
    @Test
    public void catalogueCutOffShowsTheFailure() throws Exception
    {
        FontManagerActivity activity = AppFlow.launch(FontManagerActivity.class, new Intent(CloudServer.home(), FontManagerActivity.class));
        String server = IMJConfig.HttpServer;
        // Port 0 takes any free port on the loopback address, with a backlog of 5.
        try (ServerSocket cut = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
        {
            // a server that answers each request with the start of a body, then closes
            Thread answers = new Thread(() -> {
                while (!cut.isClosed())
                {
                    try (Socket s = cut.accept())
                    {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) ;
                        // After reading the request headers up to the blank line, the thread sends
                        // a chunked 200 response. The header announces a chunk of 0x40 bytes (64)
                        // but carries only 10 bytes of a JSON array. The socket then closes at the
                        // end of the try, so the client reads a cut-off body.
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n[{\"id\":\"1\"".getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e)
                    {
                        // accept throws once the ServerSocket closes at the end of the outer try,
                        // and returning here ends the thread.
                        return;
                    }
                }
            });
            // A daemon thread left blocked in accept cannot keep the JVM running.
            answers.setDaemon(true);
            answers.start();
            IMJConfig.HttpServer = "http://" + cut.getInetAddress().getHostAddress() + ":" + cut.getLocalPort();
            activity.findViewById(R.id.cloudfont).performClick();
            View failed = activity.findViewById(R.id.ll_failed), progress = activity.findViewById(R.id.ll_progress);
            // The wait ends when either the failure view shows or the progress view goes away. The
            // assert then requires the failure view, so an empty list with the progress hidden
            // fails the test.
            await("the catalogue's end", () -> failed.getVisibility() == View.VISIBLE || progress.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, failed.getVisibility());
        } finally
        {
            // Restored in finally so later tests reach the shared server again.
            IMJConfig.HttpServer = server;
        }
    }

    /**
     * True when any item's name entry equals name. A null list, as when the container has no child
     * yet, gives false.
     */
    private static boolean listed(ListView list, String name)
    {
        for (int i = 0; list != null && i < list.getCount(); i++)
        {
            if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name")))
            {
                return true;
            }
        }
        return false;
    }
}
