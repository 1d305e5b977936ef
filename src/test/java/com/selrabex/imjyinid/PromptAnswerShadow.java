package com.selrabex.imjyinid;

import android.content.Context;

import com.selrabex.imjlib.dialog.DialogPrompt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's answer to the app's blocking yes/no prompt. The prompt waits in a nested
 * Looper.loop() on the main thread, which Robolectric's paused main looper can't run; this
 * answers it at once, as a tap on the button of the given answer would (-1 OK, -2 cancel,
 * -3 retry), and keeps the messages asked. Use with @Config(shadows = PromptAnswerShadow.class).
 */
@Implements(DialogPrompt.class)
public class PromptAnswerShadow {
    public static int answer = -1;
    public static final List<String> asked = new ArrayList<>();

    @Implementation
    protected static int YesNoRetry(Context context, String msg, String txtOK, String txtCancel, String txtRetry) {
        asked.add(msg);
        return answer;
    }
}
