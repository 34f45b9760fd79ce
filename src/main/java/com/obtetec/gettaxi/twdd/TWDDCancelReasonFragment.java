/*
 * Shows a single-choice list of cancel reasons and reports the chosen reason's id to a listener.
 * The fragment holds the list and the selected index, and the inner adapter reads that index on
 * every bind so that exactly one row is checked. Tapping a row stores its position and rebinds all
 * rows. The confirm button reads the stored position back, passes that reason's id on and closes;
 * the back button notifies its own listener and closes. A listener that is still null when a
 * button is tapped is skipped without notice.
 */
package com.obtetec.gettaxi.twdd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.TwddCancelReason;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;

public class TWDDCancelReasonFragment extends BaseFragment {

    /**
     * Set only through newInstance and not through the arguments bundle, so it is null when the
     * fragment is created another way; onViewCreated then puts an empty list in its place.
     */
    public ArrayList<TwddCancelReason> reasons;

    public ClickableRecyclerView recyclerReasons;
    public MtaxiButton btnConfirm;
    public MtaxiButton btnBack;

    public ReasonAdapter adapter;
    /**
     * Index into reasons of the checked row; -1 means nothing is chosen, and in that state confirm
     * does nothing.
     */
    public int selectedPosition = -1;

    public OnReasonSelectedListener listener;

    public interface OnReasonSelectedListener {
        void onReasonSelected(int reasonId);
    }

    public static TWDDCancelReasonFragment newInstance(ArrayList<TwddCancelReason> reasons) {
        TWDDCancelReasonFragment fragment = new TWDDCancelReasonFragment();
        fragment.reasons = reasons;
        return fragment;
    }

    public void setOnReasonSelectedListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    public OnBackPressedListener backPressedListener;

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_twdd_cancel_reason, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerReasons = view.findViewById(R.id.recycler_cancel_reasons);
        btnConfirm = view.findViewById(R.id.btn_confirm_cancel);
        btnBack = view.findViewById(R.id.btn_back);


        if (reasons == null) {
            reasons = new ArrayList<>();
        }

        adapter = new ReasonAdapter(reasons);
        recyclerReasons.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerReasons.setAdapter(adapter);

        btnBack.setOnClickListener(v -> {
            if (backPressedListener != null) {
                backPressedListener.onBackPressed();
            }
            finish();
        });

        recyclerReasons.setOnItemClickListener(
                (v, position, id) -> {
                    // Each tap replaces the previous choice, and the full rebind unchecks the old
                    // row: tapping row 1 and then row 3 leaves only row 3 checked.
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
        );

        btnConfirm.setOnClickListener(v -> {
            // Ignores the tap while nothing is chosen, and also for any index outside the current
            // list.
            if (selectedPosition < 0 || selectedPosition >= reasons.size()) return;

            TwddCancelReason selected = reasons.get(selectedPosition);
            if (listener != null) {
                listener.onReasonSelected(selected.getId());
            }
            finish();
        });
    }


    /**
     * This is an inner class rather than a static one, so its bindings can read the fragment's
     * selectedPosition. Its constructor calls requireContext, so it can only be built while the
     * fragment is attached.
     */
    public class ReasonAdapter
            extends ArrayListRecyclerAdapter<TwddCancelReason, ReasonAdapter.ViewHolder> {
        public ReasonAdapter(ArrayList<TwddCancelReason> list) {
            super(TWDDCancelReasonFragment.this.requireContext(), list);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_twdd_cancel_reason, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TwddCancelReason item = list.get(position);
            holder.checkBox.setText(item.getContent());
            // The checked state is worked out again from selectedPosition on every bind, so a
            // recycled holder never keeps a stale check.
            holder.checkBox.setChecked(position == selectedPosition);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public AppCompatCheckBox checkBox;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }

    }
}
