/*
 * The start: runs the app as its host would (README). Plays the device with Robolectric, starts
 * the stand-in server, launches the launcher activity (or -Dlaunch=CLASS with -Dextras=K=V,...),
 * lets the main looper run, plays -Dsteps, then prints the texts on the screen and saves a PNG
 * screenshot under target/.
 */
package device;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device device = new Device();
        String signin = System.getProperty("signin", "");
        if (!signin.isEmpty()) device.signIn(signin.split(":")[0], signin.split(":")[1]);
        launch(device, System.getProperty("launch", ""), System.getProperty("extras", ""));
        show(device, 0);
        String[] steps = System.getProperty("steps", "").split(";");
        for (int n = 0; n < steps.length; n++) {
            String step = steps[n].trim();
            if (step.isEmpty()) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            System.out.println("== step " + (n + 1) + ": " + step);
            if (step.startsWith("click:")) device.click(arg);
            else if (step.startsWith("type:")) device.type(arg.split("=")[0], arg.substring(arg.indexOf('=') + 1));
            else if (step.equals("back")) device.back();
            else if (step.startsWith("wait:")) device.advance(Duration.ofSeconds(Long.parseLong(arg)));
            else if (step.startsWith("launch")) launch(device, arg.split(",", 2)[0], arg.contains(",") ? arg.split(",", 2)[1] : "");
            else throw new IllegalArgumentException("unknown step " + step);
            show(device, n + 1);
        }
        device.stop();
    }

    private static void launch(Device device, String screen, String extras) throws Exception {
        if (screen.isEmpty()) {
            device.launch();
            return;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName(screen.startsWith(".") ? "com.games.jistar" + screen : screen));
        // Every extra goes in as a String, so a screen that reads one with getIntExtra or
        // getBooleanExtra gets that method's default value rather than the number or flag typed
        // here.
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        device.launch(intent);
    }

    private static void show(Device device, int n) throws Exception {
        Activity screen = device.current();
        if (screen == null) {
            System.out.println("== the app has closed");
            return;
        }
        System.out.println("== screen: " + screen.getClass().getName());
        for (String text : device.texts()) System.out.println("   " + text);
        for (Intent out : device.outside) System.out.println("   (opened outside the app: " + out + ")");
        device.outside.clear();
        File png = new File("target/screen-" + n + ".png");
        device.screenshot(png);
        System.out.println("== screenshot: " + png.getPath());
    }
}
