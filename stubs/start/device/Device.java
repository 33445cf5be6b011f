/*
 * Stand-in for the phone (its launcher and activity manager), played under Robolectric for the
 * start and the tests: sets ANDROID_ID, registers a signing certificate for the app, starts the
 * stand-in server and points ApiClient at it, launches activities as the system would (following
 * startActivity, finish and activity results), lets the main looper run, and reads the screen.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

public class Device {

    public static final String ANDROID_ID = "5f3a9c2e7b1d4068";
    public static final String PACKAGE = "com.games.jistar";

    public final AppServer server;
    public final List<Activity> stack = new ArrayList<>();
    /** Intents that left the app (browser, UPI apps): the host can only note them. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private Activity first;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public Device() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
        info.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee0123456789abcdef")};
        server = AppServer.start(0);
        ApiClient.base_url = "http://127.0.0.1:" + server.getPort() + "/";
        new SharedData(context);
    }

    /** Signs an account of the stand-in server in on this device, as Login and a new PIN would. */
    public void signIn(String mobile, String pin) throws Exception {
        JSONObject login = post("Login", new JSONObject().put("mobile", mobile).put("deviceId", ANDROID_ID));
        JSONObject data = login.getJSONObject("data");
        post("CreatePasscode", new JSONObject().put("dp_id", data.getString("dp_id"))
                .put("deviceId", ANDROID_ID).put("pin", pin));
        SharedData.setStr("DP_ID", data.getString("dp_id"));
        SharedData.setStr("NAME", data.getString("name"));
        SharedData.setStr("MOBILE", data.getString("mobile"));
    }

    public JSONObject post(String api, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.base_url + "api/" + api).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The launcher's activity, as the home screen starts it. */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(PACKAGE));
    }

    public Activity launch(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return launch(intent);
    }

    public Activity launch(Intent intent) {
        start(intent, -1);
        idle();
        return current();
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // Unlike Android, an intent with no component is not resolved against other apps' intent
        // filters; it is only noted in outside, as is a class that cannot be loaded.
        if (component == null) {
            outside.add(intent);
            return;
        }
        // Of the task flags, only FLAG_ACTIVITY_CLEAR_TASK is honoured; flags such as
        // FLAG_ACTIVITY_CLEAR_TOP, FLAG_ACTIVITY_SINGLE_TOP and the manifest launch modes, which
        // Android applies, are ignored here, so each start pushes a new activity.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : controllers) c.pause().stop().destroy();
            controllers.clear();
            stack.clear();
            requestCodes.clear();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!stack.isEmpty()) controllers.get(controllers.size() - 1).pause();
            controllers.add(Robolectric.buildActivity(cls, intent).setup());
            stack.add(controllers.get(controllers.size() - 1).get());
            if (first == null) first = current();
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            outside.add(intent);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Lets the main looper run until the server's replies have come and been handled. */
    public void idle() {
        int quiet = 0;
        long served = -1;
        for (int round = 0; round < 400 && quiet < 30; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            long now = server.requests();
            quiet = changed || now != served ? 0 : quiet + 1;
            served = now;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Advances the clock (for postDelayed polls and timers), handling what comes due. */
    public void advance(Duration time) {
        for (long s = 0; s < time.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idle();
        }
    }

    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult forResult;
        // started activities are kept by the one Instrumentation, whichever activity asks
        while (first != null && (forResult = shadowOf(first).getNextStartedActivityForResult()) != null) {
            start(forResult.intent, forResult.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).isFinishing() && ((TaskShadow) Shadow.extract(stack.get(i))).affinityFinished) {
                for (int j = 0; j < i; j++) stack.get(j).finish();
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i);
            if (!a.isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            controllers.remove(i).pause().stop().destroy();
            int requestCode = requestCodes.remove(i);
            if (i > 0 && requestCode >= 0) {
                ShadowActivity shadow = shadowOf(a);
                shadowOf(stack.get(i - 1)).receiveResult(a.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            // Only finishing the top activity resumes the one below it; removing an activity lower
            // in the stack leaves the top activity as it was.
            if (top && i > 0) controllers.get(i - 1).resume();
            changed = true;
        }
        return changed;
    }

    /** Back cancels the dialog on top if it can be cancelled, else goes to the screen. */
    public void back() {
        List<View> roots = roots();
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && roots.contains(d.getWindow().getDecorView()) && shadowOf(d).isCancelable()) top = d;
        }
        // On a phone, a showing dialog that cannot be cancelled takes the back key and does
        // nothing with it; here that dialog is skipped, and back goes to the topmost cancellable
        // dialog or else to the activity.
        if (top != null) top.onBackPressed();
        else current().onBackPressed();
        idle();
    }

    /** Taps the view with this id name, or else the shown view with this text. */
    public void click(String idOrText) {
        View view = find(idOrText);
        if (view == null) throw new AssertionError("nothing to tap: " + idOrText + " on " + texts());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        idle();
    }

    public View find(String idOrText) {
        int id = current().getResources().getIdentifier(idOrText, "id", PACKAGE);
        for (View root : roots()) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) v = byText(root, idOrText);
            if (v != null) return v;
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The showing dialogs' windows first, then the current screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (d.isShowing() && owner == current()) roots.add(0, d.getWindow().getDecorView());
        }
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** Whether a loader (a plain dialog holding a spinner) is showing. */
    public boolean loading() {
        // Only a dialog whose class is exactly Dialog counts as a loader; an AlertDialog or any
        // other subclass does not.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.getClass() == Dialog.class) return true;
        return false;
    }

    /** Every text shown on the screen, dialogs first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    public void screenshot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() {
        server.stop();
    }
}
