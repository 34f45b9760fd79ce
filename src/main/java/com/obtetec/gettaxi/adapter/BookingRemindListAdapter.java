/*
 * Renders a list of booking reminders, one row per `BookingRemind` fetched with `getItem`. Each
 * row shows the notify time, the origin, the destination, the status and one inflated line per
 * midway stop. The edit button opens `MenuFragmentBookingRemindEdit` through `baseFragment` and
 * reloads the list when that screen calls back. The call-car button builds the ordered route and
 * opens `SelectConditionCallCarFragment` through the host activity. Any exception while binding is
 * caught and ignored.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.menu.MenuFragmentBookingRemindEdit;
import com.obtetec.gettaxi.menu.MenuFragmentBookingRemindList;
import com.obtetec.gettaxi.menu.SelectConditionCallCarFragment;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class BookingRemindListAdapter extends ArrayListRecyclerAdapter<BookingRemind, BookingRemindListAdapter.VH> {

    /**
     * Only the context goes to the superclass. `app` and `baseFragment` are kept for the click
     * handlers. The edit flow later casts `baseFragment` to `MenuFragmentBookingRemindList`, so it
     * must be that type for the edit callback to work.
     */
    public BookingRemindListAdapter(TaxiApp app, BaseFragment baseFragment, Context context) {
        super(context);
        this.app=app;
        this.baseFragment=baseFragment;
    }

    public TaxiApp app;
    public BaseFragment baseFragment;
    /**
     * Looks up each row's views once when the row is inflated, so binding only sets values on
     * them.
     */
    public class VH extends RecyclerView.ViewHolder
    {
        public TextView textRemind;
        public TextView textOrigin;
        public TextView textDestination;
        public TextView textState;
        public MtaxiButton btnEdit;
        public MtaxiButton btnCallCar;
        public LinearLayout pointLayout;
        public ConstraintLayout layoutRemind;

        public VH(View itemView) {
            super(itemView);
            textRemind=itemView.findViewById(R.id.text_remind);
            textOrigin=itemView.findViewById(R.id.text_origin);
            textDestination=itemView.findViewById(R.id.text_destination);
            textState=itemView.findViewById(R.id.text_state);
            btnEdit=itemView.findViewById(R.id.btn_edit);
            btnCallCar=itemView.findViewById(R.id.btn_call_car);
            pointLayout=itemView.findViewById(R.id.point_layout);
            layoutRemind=itemView.findViewById(R.id.layout_remind);
        }
    }
    @Override
    public BookingRemindListAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The third argument is false because the `RecyclerView` attaches the row itself; the
        // parent is still used for layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_booking_remind, parent, false);
        return new BookingRemindListAdapter.VH(view);
    }

    @Override
    public void onBindViewHolder(BookingRemindListAdapter.VH holder, int position) {
        final BookingRemind bookingRemind=getItem(position);
        // Every binding step sits in one try block with an empty catch. A failure partway leaves
        // the steps before it applied and skips the rest, including the click listeners. A missing
        // origin or destination is shown as empty text.
        try {
            holder.textRemind.setText(bookingRemind.getNotifyTime());
            holder.textOrigin.setText(bookingRemind.getOnLocation()!=null?bookingRemind.getOnLocation().getDisplay():"");
            holder.textDestination.setText(bookingRemind.getOffLocation()!=null?bookingRemind.getOffLocation().getDisplay():"");
            // The midway stops are rebuilt on every bind because holders are reused for other
            // reminders.
            setWidWayPoint(holder.pointLayout,bookingRemind);
            holder.textState.setText(bookingRemind.getStatus());
            holder.btnEdit.setVisibility(View.VISIBLE);
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuFragmentBookingRemindEdit menuFragmentBookingRemindEdit=new MenuFragmentBookingRemindEdit();
                    Bundle bundle=new Bundle();
                    // The whole reminder is handed over serialized under the key "bookingRemind".
                    bundle.putSerializable("bookingRemind",bookingRemind);
                    menuFragmentBookingRemindEdit.setArguments(bundle);
                    baseFragment.startFragment(menuFragmentBookingRemindEdit,"menuFragmentBookingRemindEdit");
                    // The callback is attached after `startFragment` and fires when the edit
                    // screen reports back. It reloads the reminders through
                    // `getBookingRemindList`, which needs `baseFragment` to be a
                    // `MenuFragmentBookingRemindList` or the cast throws.
                    menuFragmentBookingRemindEdit.setCallback(new MenuFragmentBookingRemindEdit.Callback() {
                        @Override
                        public void callback() {
                            ((MenuFragmentBookingRemindList)baseFragment).getBookingRemindList();
                        }
                    });
                }
            });

            holder.btnCallCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the route in travel order: the origin, then the midway stops in their
                    // stored order, then the destination. For example, with two stops A and B the
                    // list becomes [origin, A, B, destination].
                    ArrayList<Address> pointList=new ArrayList<>();
                    pointList.add(bookingRemind.getOnLocation());
                    if(bookingRemind.getMidwayLocation()!=null&&bookingRemind.getMidwayLocation().size()>0) {
                        pointList.addAll(1,bookingRemind.getMidwayLocation());
                    }
                    pointList.add(bookingRemind.getOffLocation());
                    Fragment nextFragment=new SelectConditionCallCarFragment();
                    Bundle bundle = new Bundle();
                    // The route goes to the next screen as "point", with mode 2. `context` is cast
                    // to `BaseActivity` below, so the adapter must be created with an activity
                    // context.
                    bundle.putInt("mode", 2);
                    bundle.putSerializable("point", pointList);
                    nextFragment.setArguments(bundle);
                    ((BaseActivity)context).startFragment(nextFragment,"menuCouponCallCarFragment",true);
                }
            });
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Clears the container and inflates one `item_booking_midway` view per midway address, showing
     * its display text. Clearing first matters because a recycled row would otherwise keep the
     * stops of the reminder it showed before. When the list is null or empty, the container is
     * left empty.
     */
    public void setWidWayPoint(LinearLayout linearLayout, BookingRemind bookingRemind)
    {
        if(linearLayout!=null)
            linearLayout.removeAllViews();
        if(bookingRemind.getMidwayLocation()!=null)
        {
            if(bookingRemind.getMidwayLocation().size()>0) {
                for (Address address : bookingRemind.getMidwayLocation()) {
                    View v = LayoutInflater.from(context).inflate(R.layout.item_booking_midway, null);
                    TextView textAddress = (TextView) v.findViewById(R.id.text_address);
                    textAddress.setText(address.getDisplay());
                    linearLayout.addView(v);
                }
            }
        }

    }

}
