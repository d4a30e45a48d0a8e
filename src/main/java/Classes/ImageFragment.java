/*
 * Shows one image from a URL in a bare ImageView, loaded by the given ImageLoader. The URL comes
 * from the bundle passed to setArguments under key url, and it is kept across recreation in saved
 * state under key Url. The loader and click listener are not saved, so they must be set again on a
 * recreated fragment before onCreateView runs.
 */
package Classes;

import Utils.ImageLoader;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageFragment extends Fragment {
    private static final String Url = "Url";

    String url;
    ImageLoader imageLoader;
    View.OnClickListener imageClick;

    public void setImageClick( View.OnClickListener imageClick){
        this.imageClick = imageClick;
    }

    @Override
    public void setArguments(Bundle bundle){
        url = bundle.getString("url");
    }

    public void setImageLoader(ImageLoader imageLoader){
        this.imageLoader = imageLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state, when present, overrides the URL given through setArguments.
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey(Url)) {
                url = savedInstanceState.getString(Url);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setOnClickListener(imageClick);
        imageLoader.DisplayImage(url, imageView);
        return imageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Url, url);
    }
}
