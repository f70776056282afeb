// Stand-in for the Firebase Unity SDK's messaging activity (not on Maven Central): a plain activity.
package com.google.firebase;

import android.app.Activity;

public class MessagingUnityPlayerActivity extends Activity {
}
