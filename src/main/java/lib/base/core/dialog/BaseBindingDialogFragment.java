/*
 * Dialog fragment base that builds its view from a ViewBinding. onCreateView stores the subclass's
 * binding and returns its root, and then the framework's onViewCreated hands off to the
 * one-argument hook. binding is set from onCreateView on and is never cleared here.
 */
package lib.base.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewbinding.ViewBinding;

public abstract class BaseBindingDialogFragment<B extends ViewBinding> extends DialogFragment {
    protected B binding;

    public abstract B createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    protected abstract void onViewCreated(@NonNull View view);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
