package com.selrabex.imjmisc.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * More 42: the page html/testprint.html prints through the IMJAPI bridge. Robolectric's WebView
 * runs no script, so the page's own script runs in a JavaScript engine with the objects the
 * screen injected.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJScriptTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        AppFlow.closeAll();
        if (link != null)
            link.close();
    }

    /**
     * Asserts the last loaded URL first, so the script run is the one the screen showed;
     * getEngineByName returns null when the JVM has no Nashorn engine, and the later put calls
     * then fail.
     */
    private static ScriptEngine page(ShadowWebView web) throws Exception {
        assertEquals("file:///android_asset/html/testprint.html", web.getLastLoadedUrl());
        String html;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("html/testprint.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ScriptEngine js = new ScriptEngineManager().getEngineByName("nashorn");
        // IMJAPI is handed over as is: the script calls its public methods directly.
        js.put("IMJAPI", web.getJavascriptInterface("IMJAPI"));
        // the screen's AppMain object is of a class of its own, which the engine can't reach
        Object appMain = web.getJavascriptInterface("AppMain");
        // The method is looked up by reflection and made accessible because the object's own class
        // can't be reached from the engine, as the comment above says.
        Method showToast = appMain.getClass().getMethod("showToast", String.class);
        showToast.setAccessible(true);
        // Any reflection failure is rethrown unchecked, so the script call fails instead of
        // passing silently.
        js.put("appMain", (Consumer<String>) msg -> {
            try {
                showToast.invoke(appMain, msg);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // The script sees an AppMain whose showToast forwards to the Consumer above, and so to the
        // screen's own showToast.
        js.eval("var AppMain = {showToast: function(msg) { appMain.accept(msg); }};");
        // Every getElementById returns the same logDiv, so whatever the page logs, to any element
        // id, ends up in logDiv.textContent, which the tests read.
        js.eval("var logDiv = {textContent: ''}; var document = {getElementById: function(id) { return logDiv; }};");
        // Takes the text between the first bare script tag and its closing tag; 8 is the length of
        // the opening tag, and a page without that exact tag makes substring throw.
        js.eval(html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")));
        return js;
    }

    @Test
    public void pageDrawsAndPrintsThroughTheBridge() throws Exception {
        PrintJScriptActivity screen = (PrintJScriptActivity) More.open(More.home(), "JS网页对接");
        ScriptEngine js = page(shadowOf((WebView) screen.findViewById(R.id.myWeb)));
        // no printer paired yet: the page says it couldn't open one
        ((Invocable) js).invokeFunction("openPrinter");
        assertTrue(js.eval("logDiv.textContent").toString().startsWith("打开失败"));

        // Installed only after the failed open, so the same page instance then finds a paired
        // printer.
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        ((Invocable) js).invokeFunction("printDrawn");
        // Printing runs off the test thread, so this waits until exactly one page has arrived.
        More.until("the page", () -> link.printer.pages().size() == 1);
        assertEquals("6901234567892", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
        assertTrue(js.eval("logDiv.textContent").toString().startsWith("已提交"));
        ((Invocable) js).invokeFunction("toast");
        assertEquals("来自网页的消息", ShadowToast.getTextOfLatestToast());
    }

    /** the page's confirm and prompt get the user's answer from the screen's dialogs */
    @Test
    public void confirmAndPromptAnswerThePage() {
        PrintJScriptActivity screen = (PrintJScriptActivity) More.open(More.home(), "JS网页对接");
        WebView web = screen.findViewById(R.id.myWeb);
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // The JsResult callback runs once the screen's dialog gives its answer; true from
        // onJsConfirm means the screen handles the dialog itself.
        assertTrue(client.onJsConfirm(web, "", "打印吗?", new JsResult(r -> answers.add("confirm " + r.getResult()))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work finish, so the latest dialog below is the prompt's and not this
        // one.
        AppFlow.idle(100);
        // The prompt's default is 3 and the positive button accepts it unchanged, so the recorded
        // answer is 3.
        assertTrue(client.onJsPrompt(web, "", "份数", "3", new JsPromptResult(r -> answers.add("prompt " + ((JsPromptResult) r).getStringResult()))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertEquals("[confirm true, prompt 3]", answers.toString());
    }
}
