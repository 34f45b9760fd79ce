/*
 * Builds the help menu as a grid of server-provided function buttons, three per row, and routes a
 * tap either to a generic page action or to the ride-detail complaint screen. onResume refreshes
 * the Zendesk unread count when Zendesk is enabled. It then renders the cached buttons, or fetches
 * them through GetHelpPageButton, whose callback stores the list and renders it. setTabLayout lays
 * out the rows, and addButton inflates each tile with its name, icon and unread badge. A tap may
 * show an alert first and then calls setHelpSideBarAction.
 */
package com.obtetec.gettaxi.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.GetHelpPageButton;
import com.obtetec.gettaxi.bean.FunctionButton;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import zendesk.android.Zendesk;

/**
 * 功能選單->幫助
 */
public class MenuHelp extends ModuleActivity {

    public MtaxiButton btnBack;
    public LinearLayout layoutFunction;
    /**
     * Unread Zendesk message count captured in onResume; addButton reads it when building the
     * zendesk tile, so the badge shows the value from the last render.
     */
    public int zendeskCount;
    /**
     * Buttons from the last successful fetch; while non-empty, onResume re-renders from it instead
     * of fetching again.
     */
    public ArrayList<FunctionButton> functionButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_help);
        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        MqttManager.getInstance();
        if (app.getDispatchSettings().isZendeskEnable()) {
            zendeskCount = Zendesk.getInstance().getMessaging().getUnreadMessageCount();
        }
        if (app.getDispatchSettings().isZendeskEnable()) {
            zendeskCount = Zendesk.getInstance().getMessaging().getUnreadMessageCount();
        }
        // Re-rendering on every resume rebuilds the tiles, so the badge picks up the count read
        // just above.
        if (functionButtons != null && functionButtons.size() > 0) {
            setTabLayout(functionButtons);
        } else {
            getHelpPageButton();
        }
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        layoutFunction = findViewById(R.id.layout_function);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
    }

    /**
     * Runs the request on a new single-thread executor; a null response leaves the cache and the
     * current layout unchanged.
     */
    public final void getHelpPageButton() {
        new GetHelpPageButton(app, new OnTaskCompleted<ArrayList<FunctionButton>>() {
            @Override
            public void onTaskCompleted(ArrayList<FunctionButton> response) {
                if (response != null) {
                    functionButtons = response;
                    setTabLayout(functionButtons);
                }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * The dedicated detail screen opens only when the action is "5", the target is non-empty and
     * the app-wide csd is non-empty, with the target sent as the "csid" extra. Any other case goes
     * to setPageIdAction with the action parsed as an integer. For example, action "5" with an
     * empty csd calls setPageIdAction(this, 5, target, name).
     */
    public final void setHelpSideBarAction(FunctionButton functionButton) {
        if (!functionButton.getAction().equals(String.valueOf(5))
                || functionButton.getTarget().length() <= 0
                || app.getDispatchSettings().getCsd().length() <= 0) {
            setPageIdAction(MenuHelp.this, Integer.valueOf(functionButton.getAction()), functionButton.getTarget(), functionButton.getName());
        } else {
            Intent intent = new Intent(MenuHelp.this, MenuHelpTravelDetail.class);
            Bundle bundle = new Bundle();
            bundle.putString("csd", app.getDispatchSettings().getCsd());
            bundle.putString("csid", functionButton.getTarget());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void setTabLayout(ArrayList<FunctionButton> functionButtons) {
        // Cleared first because each resume renders the whole grid again.
        layoutFunction.removeAllViews();
        TableRow tr = null;
        for (int i = 0; i < functionButtons.size(); i++) {
            // A new row starts at indexes 0, 3, 6 and so on, so seven buttons give rows of 3, 3
            // and 1, each with weight sum 3.
            if (i % 3 == 0) {
                tr = new TableRow(MenuHelp.this);
                tr.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tr.setWeightSum(3);
                layoutFunction.addView(tr);
            }

            // A null tile is skipped, but counting continues, so its row holds one tile fewer
            // rather than pulling the next button forward.
            if (addButton(functionButtons, i) != null) {
                tr.addView(addButton(functionButtons, i));
            }
        }
    }

    private View addButton(
            final ArrayList<FunctionButton> arrayList,
            final int position) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        // Tile width example: on a 1080 px screen the padding is 54.0, 1080 / 3 is 360 by integer
        // division, and the width becomes (int) 306.0 = 306 px.
        double padding = screenWidth * 0.05;
        int width = (int) ((screenWidth / 3) - padding);

        View view = getLayoutInflater().inflate(R.layout.item_function_button, null);
        ConstraintLayout layout = view.findViewById(R.id.layout_function_btn);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Columns two and three get a 15 dp left margin as well as the top margin; 15 dp becomes
        // pixels via density, for example 30 px at density 2.0.
        if (position % 3 != 0) {
            params.setMargins((int) (15 * getResources().getDisplayMetrics().density), (int) (15 * getResources().getDisplayMetrics().density), 0, 0);
        } else {
            params.setMargins(0, (int) (15 * getResources().getDisplayMetrics().density), 0, 0);
        }
        layout.setLayoutParams(params);

        final int finalI = position;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while handling the tap directly is swallowed, so a failing
                // tap simply does nothing.
                try {
                    FunctionButton functionButton = arrayList.get(finalI);
                    if (functionButton != null) {
                        // Tiles with an empty name do nothing. When alert content is present, the
                        // action runs only after the user confirms the dialog.
                        if (functionButton.getName().length() > 0) {
                            if (functionButton.getAlertContent().length() > 0) {
                                JDialog.showDialog(MenuHelp.this,
                                        functionButton.getAlertTitle(),
                                        functionButton.getAlertContent(), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setHelpSideBarAction(functionButton);
                                            }
                                        });
                            } else {
                                setHelpSideBarAction(functionButton);
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });

        TextView text = view.findViewById(R.id.text_function_btn);
        text.setText(arrayList.get(position).getName());

        ImageView image = view.findViewById(R.id.img_function_btn);
        // The icon is not loaded once the activity is destroyed; the request carries the app's
        // User-Agent header.
        if (!isDestroy()) {
            GlideUrl glideUrl = new GlideUrl(arrayList.get(position).getIcon(), new LazyHeaders.Builder()
                    .addHeader("User-Agent", TaxiApp.getUserAgent()).build());
            Glide.with(this)
                    .load(glideUrl)
                    .into(image);
        }

        // Target is null-checked before the comparison. A zendesk tile is dropped when Zendesk is
        // disabled; otherwise its badge is hidden at a count of 0 and shows the count when
        // positive.
        if (arrayList.get(position).getTarget()!=null&&arrayList.get(position).getTarget().equals("zendesk")) {
            if (app.getDispatchSettings().isZendeskEnable()) {
                ConstraintLayout layoutUnreadCount = view.findViewById(R.id.layout_zendesk_unread_count);
                TextView textUnreadCount = view.findViewById(R.id.text_zendesk_unread_count);
                layoutUnreadCount.setVisibility(zendeskCount > 0 ? View.VISIBLE : View.GONE);
                textUnreadCount.setText(String.valueOf(zendeskCount > 0 ? zendeskCount : 0));
            } else {
                return null;
            }
        }

        return view;
    }

}
