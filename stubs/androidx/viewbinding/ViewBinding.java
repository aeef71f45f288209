// Stands in for androidx.viewbinding:viewbinding (its ViewBinding interface), which is not served here.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
