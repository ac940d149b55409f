/* Stand-in for Alibaba's sign-in SDK callback context (not served by any registry here): does nothing. */
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
