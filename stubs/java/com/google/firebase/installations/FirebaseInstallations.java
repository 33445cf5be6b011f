// Stand-in for com.google.firebase.installations.FirebaseInstallations (cloud installation ids,
// not rebuilt here): delete() completes at once.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public Task<Void> delete() {
        return Tasks.forResult(null);
    }
}
