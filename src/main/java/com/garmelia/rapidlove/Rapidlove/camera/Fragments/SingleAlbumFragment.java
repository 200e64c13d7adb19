/*
 * Shows one album's photos in a four-column grid. A caller creates it through newInstance, which
 * stores the photo list in the arguments bundle; onCreateView then reads the list back out of that
 * bundle and passes it to a CameraGalleryAdapter.
 */
package com.garmelia.rapidlove.Rapidlove.camera.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.camera.Adapters.CameraGalleryAdapter;
import com.garmelia.rapidlove.Rapidlove.camera.model.PhotoItem;

import java.util.ArrayList;

public class SingleAlbumFragment extends Fragment {
    private RecyclerView albums;
    public View mView;
    public GridLayoutManager layoutManager;
    /**
     * Starts empty in the constructor but is replaced in onCreateView by the list taken from the
     * arguments.
     */
    private ArrayList<PhotoItem> photos;

    public SingleAlbumFragment() {
        photos = new ArrayList<>();
    }

    /**
     * The list is stored as a Serializable under the key "photos", which onCreateView reads back,
     * so both keys must stay the same.
     */
    public static Fragment newInstance(ArrayList<PhotoItem> photos) {
        SingleAlbumFragment fragment = new SingleAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", photos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so the container's layout parameters are not
        // applied to the root view.
        mView = inflater.inflate(R.layout.fragment_album,null);

        albums = (RecyclerView)mView.findViewById(R.id.GalleryList);
        // Four columns; with twelve photos, for example, the grid shows three full rows.
        layoutManager = new GridLayoutManager(getActivity(),4);
        albums.setLayoutManager(layoutManager);

        // Only fragments created by newInstance have arguments here; one built with the bare
        // constructor has no bundle to read from.
        photos = (ArrayList<PhotoItem>) getArguments().getSerializable("photos");
        albums.setAdapter(new CameraGalleryAdapter(getActivity(),photos));

        return mView;
    }
}
