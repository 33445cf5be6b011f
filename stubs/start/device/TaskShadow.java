/*
 * Part of the phone stand-in (Device): the activity manager's finishAffinity, which on a phone also
 * closes every activity below in the task. Robolectric's own shadow only finishes the one activity,
 * so this notes the call and Device closes the rest.
 */
package device;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class TaskShadow extends ShadowActivity {

    boolean affinityFinished;

    @Implementation
    @Override
    protected void finishAffinity() {
        affinityFinished = true;
        super.finishAffinity();
    }
}
