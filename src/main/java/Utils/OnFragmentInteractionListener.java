package Utils;

import android.net.Uri;

/**
 * Lets a fragment pass an interaction on to the activity that hosts it.
 */
public interface OnFragmentInteractionListener {
    /**
     * Implemented by the host activity and called from the fragment.
     */
    public void onFragmentInteraction(Uri uri);
}
