/*
 * Shows the file tab by inflating its layout without attaching it to the container. Once the host
 * activity exists, it obtains a FileViewModel scoped to this fragment, which lasts across
 * configuration changes.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tencent.app.ocr.R;

public class FileFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FileViewModel viewModel = new ViewModelProvider(this).get(FileViewModel.class);
    }

}
