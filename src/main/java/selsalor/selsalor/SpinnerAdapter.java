package selsalor.selsalor;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter whose last item is a hint: the callers add the hint text last and select
 * getCount(), so the hint shows as the selection but is left out of the drop-down list.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }
}
