/*
 * Shows a grid of choices, either tip amounts or car types depending on the "mode" argument, and
 * reports the chosen index to a CallBackData listener when the user confirms. onCreateView
 * inflates the layout, finds the views and installs listeners. init then reads the arguments,
 * builds BookingSelectedAdapter with the starting selectedIndex, and picks two or three grid
 * columns. Row taps move the highlight and update selectedIndex. The complete button either
 * refuses a tip equal to the current one or calls back and closes. setCallBackData must be called
 * before the complete button can be pressed.
 */
package com.obtetec.gettaxi.booking;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BookingSelectedAdapter;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

public class BookingSelectedAlertFragment extends  BaseFragment{
    public View root;
    public MtaxiButton btnBack, btnComplete;
    public ClickableRecyclerView recycler;
    public BookingSelectedAdapter bookingSelectedAdapter;
    public CallBackData callBackData;
    public TextView textTitle,textMsg;
    /**
     * These are constant values, which is why they can serve as switch case labels; they are
     * compared with the "mode" argument read in init.
     */
    public final int SELECTED_MODE_TIP=1;
    public final int SELECTED_MODE_CAR_TYPE =2;
    /**
     * When the value is 0 or anything other than the two mode constants, no init branch runs and
     * no adapter is created.
     */
    public int selectedMode = 0;
    public String title = null;
    public String msg = null;
    /**
     * This is both the starting highlight passed to the adapter and the value handed to the
     * callback on completion.
     */
    public int selectedIndex = 0;

    /**
     * Display labels for tips; when present they are shown in place of tipList, and entries match
     * by index.
     */
    public ArrayList<Object> tipStringList;
    public ArrayList<Integer> tipList;
    /**
     * The tip already set, read from the "tip" argument and compared with the chosen tipList entry
     * to detect an unchanged tip.
     */
    public int tip = 0;
    public String selectedItem;

    public ArrayList<Object> bookingCarTypeList;

    /**
     * Returns the tip mode value itself, not a selection; it matches what init expects under
     * "mode".
     */
    public int getSelectedTip() {
        return SELECTED_MODE_TIP;
    }

    public int getSelectedModeCarType() {
        return SELECTED_MODE_CAR_TYPE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_booking_add_tip, container, false);
        findView();
        setListener();
        init();
        return  root;
    }

    private void findView()
    {
        btnBack = root.findViewById(R.id.btn_back);
        btnComplete = root.findViewById(R.id.btn_complete);
        recycler = root.findViewById(R.id.recycler);
        textTitle = root.findViewById(R.id.text_title);
        textMsg = root.findViewById(R.id.text_msg);
    }

    private void setListener()
    {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tip that equals the current one is refused with a note and the fragment stays
                // open. For example, with tip 50, tipList [0, 50, 100] and selectedIndex 1, the
                // dialog appears and no callback runs. The size check keeps get within bounds.
                if (selectedMode == SELECTED_MODE_TIP
                        && tipList != null && selectedIndex < tipList.size()
                        && tip == tipList.get(selectedIndex)){
                    JDialog.showDialog(activity, app.getString(R.string.note)
                            , app.getString(R.string.booking_detail_bottom_add_tip_same), -1,
                            app.getString(R.string.iknow),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                // Only the index is reported; the receiver must map it back to its own list.
                callBackData.callBackData(selectedIndex);
                finish();
            }
        });

        recycler.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int i, int itemViewType) {
                // The adapter's highlight moves first, then the index that will be reported is
                // updated.
                bookingSelectedAdapter.setSelected(i);
                selectedIndex = i;
                switch (selectedMode){
                    case SELECTED_MODE_TIP:
                        // The adapter holds either label items or numeric tips in this mode.
                        selectedItem = String.valueOf(bookingSelectedAdapter.getItem(i));
                        break;
                    case SELECTED_MODE_CAR_TYPE:
                        selectedItem = (String) bookingSelectedAdapter.getItem(i);
                        break;
                }
            }
        });
    }

    private void init() {
        Bundle bundle = getArguments();
        // The arguments bundle must be set before the view is created; it is used here without a
        // null check.
        selectedMode = bundle.getInt("mode");
        title = bundle.getString("title");
        msg = bundle.getString("msg");
        tip = bundle.getInt("tip");
        // With no "selectedIndex" argument, the first item starts highlighted.
        selectedIndex = bundle.getInt("selectedIndex", 0);
        switch (selectedMode){
            case SELECTED_MODE_TIP:
                selectedItem = bundle.getString("tipSelectedItem");
                tipStringList = (ArrayList<Object>) bundle.getSerializable("tipStringList");
                ArrayList tipList = null;
                // When labels are supplied, the numeric "tipList" is kept in the field for the
                // same-tip check and the labels are shown. Otherwise "tipList" is shown directly,
                // and the field stays null, so the same-tip check on completion is skipped.
                if(tipStringList != null) {
                    tipList = (ArrayList<Object>) bundle.getSerializable("tipList");
                    this.tipList = tipList;
                    tipList = tipStringList;
                } else {
                    tipList = (ArrayList<Object>) bundle.getSerializable("tipList");
                }
                bookingSelectedAdapter = new BookingSelectedAdapter(activity, tipList, selectedMode,
                        selectedIndex);
                // Tips are laid out in two columns.
                recycler.setLayoutManager(new GridLayoutManager(activity, 2));
                recycler.setAdapter(bookingSelectedAdapter);
                break;

            case SELECTED_MODE_CAR_TYPE:
                selectedItem = bundle.getString("carTypeSelectedItem");
                bookingCarTypeList = (ArrayList<Object>) bundle.getSerializable("bookingCarTypeList");
                bookingSelectedAdapter = new BookingSelectedAdapter(activity, bookingCarTypeList, selectedMode,
                        selectedIndex);
                // Car types are laid out in three columns.
                recycler.setLayoutManager(new GridLayoutManager(activity, 3));
                recycler.setAdapter(bookingSelectedAdapter);
                break;
        }

        // Title and message come from the arguments and can be null.
        textTitle.setText(title);
        textMsg.setText(msg);

    }

    public void setCallBackData(CallBackData  callBackData)
    {
        this.callBackData = callBackData;
    }


    /**
     * Receives the index the user confirmed; it is called just before the fragment finishes.
     */
    public interface CallBackData
    {
        public  void callBackData(int selectedIndex);
    }
}
