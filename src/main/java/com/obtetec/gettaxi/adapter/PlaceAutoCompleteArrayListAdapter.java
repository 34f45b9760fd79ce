/*
 * Shows address autocomplete suggestions in a RecyclerView. autocomplete starts an
 * AddressAutoCompleteGet on a one-thread executor, and its result arrives in autocompleteHandler.
 * The handler chooses which list to show and, on MainActivity, whether the no-database hint is
 * visible. When the only result is a bare follow-up URL, the handler first resolves it with
 * GetAddressFromPlaceIdUrl. onBindViewHolder then draws each result in one of three forms.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.AutoCompleteResult;
import com.obtetec.util.AddressAutoCompleteGet;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlaceAutoCompleteArrayListAdapter extends ArrayListRecyclerAdapter<AutoCompleteResult, PlaceAutoCompleteArrayListAdapter.ViewHolder>{
    public TaxiApp app;
    public Context context;
    public String editContent;
    public AddressAutoCompleteGet autocomplete;
    /**
     * A single worker runs queued autocomplete requests one at a time, in the order they were
     * submitted.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Set through setTarget. Only the value 0, with a MainActivity context, enables the
     * no-database branch in the handler; the default -1 never does.
     */
    public int target = -1;

    public OnTaskCompleted<ArrayList<AutoCompleteResult>> autocompleteHandler = new OnTaskCompleted<ArrayList<AutoCompleteResult>>() {
        @Override
        public void onTaskCompleted(ArrayList<AutoCompleteResult> result) {
            if (result != null) {
                // Taken when the service returned exactly one result that has no place id but has
                // a follow-up URL.
                if (result.size() == 1 && result.get (0).getPlaceId ().length () == 0 && result.get (0).getNextUrl ().length () > 0) {
                    if (result.size () == 1 && result.get (0).getAddress ().length () == 0) {
                        final AddressAutoCompleteGet request = autocomplete;
                        new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                            @Override
                            public void onTaskCompleted(Address address) {
                                if(address == null)return;
                                if(request != autocomplete)return;
                                // A missing or empty resolved address leaves the current list and
                                // the hint unchanged.
                                if(address.getAddress() == null || address.getAddress().length() <= 0) return;
                                if((context instanceof MainActivity) && target == 0) {
                                    // When the resolved display does not contain the typed text,
                                    // the original result is flagged dbNoData and the resolved
                                    // address is inserted before it. Afterwards the list is
                                    // [resolved, flagged]. Because result.get(0) is read before
                                    // the add, both entries carry the original follow-up URL.
                                    if (!address.getDisplay().contains(editContent)) {
                                        AutoCompleteResult autoCompleteResult = result.get(0);
                                        autoCompleteResult.setDbNoData(true);
                                        // The hint text comes from the resolved address when that
                                        // address has its own dbNoData flag, otherwise from the
                                        // map_main_address_no_db string.
                                        autoCompleteResult.setDbNoDataHintText(address.isDbNoData() ? address.getDbNoDataHintText() : context.getString(R.string.map_main_address_no_db));
                                        result.set(0, autoCompleteResult);
                                        result.add(0, new AutoCompleteResult(address.getDisplay(), result.get(0).getNextUrl(), ""));
                                        setList(result);
                                    }
                                    // The hint is shown whenever this branch is reached, even if
                                    // the list was not replaced.
                                    if (context instanceof MainActivity)
                                        ((MainActivity) context).showNoDbHint(true);
                                }else {
                                    // Outside the MainActivity, target-0 case, the resolved
                                    // address becomes the whole list.
                                    ArrayList<AutoCompleteResult> list = new ArrayList<>();
                                    list.add(new AutoCompleteResult(address.getDisplay(), result.get(0).getNextUrl(), ""));
                                    setList(list);
                                }

                            }
                        }).executeOnExecutor(executorService, result.get (0).getNextUrl ());
                    }else{
                        if (context instanceof MainActivity)
                            ((MainActivity) context).showNoDbHint(false);
                        setList(result);
                    }
                }else {
                    if (context instanceof MainActivity)
                        ((MainActivity) context).showNoDbHint(false);
                    setList(result);
                }
            }else{
                if (context instanceof MainActivity)
                    ((MainActivity) context).showNoDbHint(false);
                setList(new ArrayList<AutoCompleteResult>());
            }
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout layoutAutocomplete;
        public LinearLayout layoutAddress;
        public TextView primary;
        public TextView secondary;
        public LinearLayout layoutNoResult;
        public TextView textNoResult;

        public ViewHolder(@NonNull View view) {
            super(view);
            layoutAutocomplete = (LinearLayout) view.findViewById (R.id.layout_autocomplete);
            layoutAddress = (LinearLayout) view.findViewById (R.id.layout_address);
            primary = (TextView) view.findViewById (R.id.text_primary);
            secondary = (TextView) view.findViewById (R.id.text_secondary);
            layoutNoResult = (LinearLayout) view.findViewById (R.id.layout_no_result);
            textNoResult = (TextView) view.findViewById (R.id.text_no_result);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final PlaceAutoCompleteArrayListAdapter.ViewHolder holder, final int position) {
        final AutoCompleteResult result = getItem(position);

        // A place id means a full suggestion. The major name and the description share one line,
        // and the locale variants are used when they are not empty.
        if (result.getPlaceId().length() > 0) {
            holder.layoutAddress.setVisibility (View.VISIBLE);
            holder.layoutNoResult.setVisibility (View.GONE);
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(result.getLocaleMajor ().length () > 0 ? result.getLocaleMajor () : result.getMajor()).append ("  ").append (result.getLocaleDesc ().length () > 0 ? result.getLocaleDesc () : result.getDesc ());
            // Both spans start at the major text's length plus one and run to the end. With a
            // major of Taipei (length 6) they start at index 7, the second of the two spaces, and
            // cover the description at 14 dp.
            span.setSpan(new StyleSpan(Typeface.NORMAL), (result.getLocaleMajor ().length () > 0 ? result.getLocaleMajor () : result.getMajor()).length () + 1, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(14, true), (result.getLocaleMajor ().length () > 0 ? result.getLocaleMajor () : result.getMajor()).length () + 1, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.primary.setText(span);
            holder.primary.setSingleLine(result.getLocaleMajor ().length () <= 0);
            holder.secondary.setText(result.getLocaleAddress ().length () > 0 ? result.getLocaleAddress () : result.getAddress());

        }else if (getItem(getItemCount () - 1) != null && getItem(getItemCount () - 1).isDbNoData ()){
            holder.layoutAddress.setVisibility (View.GONE);
            holder.layoutNoResult.setVisibility (View.VISIBLE);
            if (result.isDbNoData ()) {
                holder.textNoResult.setText ((position + 1) + ". " + app.getString (R.string.address_no_result).replace ("@address", result.getLocaleMajor ().length () > 0 ? result.getLocaleMajor () : result.getMajor ()));
            }else{
                holder.textNoResult.setText ((position + 1) + "." + (result.getLocaleMajor ().length () > 0 ? result.getLocaleMajor () : result.getMajor ()));
            }
        }else {
            // Any other row without a place id shows its name. The second line holds the address,
            // or the name again when there is no address.
            holder.layoutAddress.setVisibility (View.VISIBLE);
            holder.layoutNoResult.setVisibility (View.GONE);
            holder.primary.setText(result.getLocaleMajor ().length () > 0 ? result.getLocaleMajor () : result.getMajor());
            holder.primary.setSingleLine(result.getLocaleMajor ().length () <= 0);
            if (result.getAddress() != null && result.getAddress().length() > 0)
                holder.secondary.setText(result.getLocaleAddress ().length () > 0 ? result.getLocaleAddress () : result.getAddress());
            else
                holder.secondary.setText(result.getLocaleMajor ().length () > 0 ? result.getLocaleMajor () : result.getMajor());
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_autocomplete_place, parent, false);
        return new ViewHolder(view);
    }

    public PlaceAutoCompleteArrayListAdapter(Context context, TaxiApp app){
        super(context);
        this.app = app;
        this.context = context;
    }

    public void autocomplete(String input, int target) {
        StringBuilder currentLatLng = new StringBuilder ();
        // For target 0 the current position is sent as "latitude,longitude". Otherwise, or when no
        // position is known, an empty string is passed.
        if (target == 0 && LocationUtil.getCurrentLatLng (context) != null) {
            currentLatLng.append(LocationUtil.getCurrentLatLng (context).latitude).append(",").append(LocationUtil.getCurrentLatLng (context).longitude);
        }
        editContent = input;
        // A request that is still running is cancelled before the new one is queued.
        if (autocomplete != null && autocomplete.getStatus() == AsyncTask.Status.RUNNING) {
            autocomplete.cancel(true);
        }
        autocomplete = new AddressAutoCompleteGet(autocompleteHandler, app, app.getMapApiSetting().getType());
        // The target argument here only affects the location bias; the handler reads the field set
        // by setTarget.
        autocomplete.executeOnExecutor(executorService, new String[]{input, currentLatLng.length() > 0 ? currentLatLng.toString() : ""});
    }

    public void setTarget(int target){
        this.target = target;
    }
}
