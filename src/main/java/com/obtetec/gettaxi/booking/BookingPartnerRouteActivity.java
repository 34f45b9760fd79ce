/*
 * Lets the user pick one partner route from a list fetched in the background, and hands it back to
 * the starting screen as an activity result. onCreate looks up the views and installs listeners.
 * It then calls setupAdapter, which shows a loading dialog, runs GetBookingPartnerRoute on a
 * single-thread executor, and either fills the adapter or shows a message and closes. Typing in
 * the search box re-filters the adapter. Tapping a row returns that route under the "route" extra
 * with RESULT_OK.
 */
package com.obtetec.gettaxi.booking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetBookingPartnerRoute;
import com.obtetec.gettaxi.data.BookingPartnerRoute;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListFilterRecyclerAdapter;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookingPartnerRouteActivity extends BaseActivity
{
    public MtaxiButton btnClose;
    public EditText editSearch;
    public ClickableRecyclerView recyclerView;
    public BookingPartnerRouteAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_partner_route);

        findView();
        // The listeners read adapter only when they fire, which happens after setupAdapter below
        // has assigned it.
        setListener();

        setupAdapter();
    }

    private void findView()
    {
        btnClose = findViewById(R.id.btn_close);
        editSearch = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.list);
    }

    private void setListener()
    {
        // Closing this way sets no result, so the caller receives the default RESULT_CANCELED and
        // no route extra.
        btnClose.setOnClickListener(v -> finish ());

        editSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The whole current text is passed on each edit; which routes stay visible is
                // decided per item by the adapter's filter(text, item) override below.
                adapter.filter(editable);
            }
        });

        recyclerView.setOnItemClickListener((view, position, id) ->
        {
            // The position comes from the recycler's adapter, so getItem resolves it against the
            // list the adapter is currently showing.
            BookingPartnerRoute route = adapter.getItem(position);
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // The caller must read the route back with the same "route" key and cast it to
            // BookingPartnerRoute.
            b.putSerializable("route", route);
            intent.putExtras(b);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    public final void setupAdapter()
    {
        adapter = new BookingPartnerRouteAdapter(this);
        recyclerView.setAdapter(adapter);


        // The loading dialog opened here is closed at the end of the callback in both the failure
        // and the success branch.
        JDialog.showLoading(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new GetBookingPartnerRoute(getBookingPartnerRoute ->
        {
            // A missing response and a response with no result list are both treated as failure;
            // the message shown is null when the whole response is missing.
            if (getBookingPartnerRoute == null || getBookingPartnerRoute.getResult() == null)
            {
                JDialog.showDialog(this, app.getString(R.string.note),
                        getBookingPartnerRoute != null ? getBookingPartnerRoute.getMsg() : null, -1,
                        app.getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Confirming the failure dialog also closes the activity, so the
                                // user never stays on an empty, unusable list.
                                finish();
                            }
                        });
            }
            else
            {
                adapter.setList(getBookingPartnerRoute.getResult());
            }
            JDialog.cancelLoading();
        }).executeOnExecutor(executor);
        executor.shutdown();
    }

    public static class BookingPartnerRouteAdapter extends ArrayListFilterRecyclerAdapter<BookingPartnerRoute,
            BookingPartnerRouteAdapter.VH>
    {
        public BookingPartnerRouteAdapter(Context context)
        {
            super(context);
        }

        @Override
        public boolean filter(CharSequence text, BookingPartnerRoute item)
        {
            // The search text is split on single spaces, and a route matches only if every piece
            // appears in its name (case-sensitive, in any order). For example, "North Line"
            // matches "Line North 2" but not "North Loop".
            ArrayList<String> keywordList = new ArrayList<>(Arrays.asList(text.toString().split(" ")));
            for (String keyword : keywordList)
            {
                if(!item.getName().contains(keyword))
                {
                    return  false;
                }
            }
            return  true;
        }

        // ****************************************************************************************************
        // Override method
        // ****************************************************************************************************

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView attaches the holder's view itself.
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_partner_route, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position)
        {
            BookingPartnerRoute route = getItem(position);
            // Only the route name is shown in each row.
            holder.name.setText(route.getName());
        }
        // ****************************************************************************************************
        // RecyclerView holder
        // ****************************************************************************************************
        public static class VH extends RecyclerView.ViewHolder
        {
            public TextView name;

            public VH(@NonNull View itemView)
            {
                super(itemView);
                // The text view is looked up once per holder, so binding does not repeat
                // findViewById.
                name = itemView.findViewById(R.id.text_route);
            }
        }
    }
}
