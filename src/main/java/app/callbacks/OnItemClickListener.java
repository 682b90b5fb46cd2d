package app.callbacks;

import android.view.View;

public interface OnItemClickListener {
    void onViewClicked(View view, int position);
}
