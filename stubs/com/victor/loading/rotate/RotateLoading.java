// Stand-in for com.victor.loading.rotate.RotateLoading (a spinning loading indicator; not served):
// a plain View with the calls the launcher makes. start() shows it, stop() hides it; nothing spins.
package com.victor.loading.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    public RotateLoading(Context context) {
        super(context);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(INVISIBLE);
    }
}
