/*
 * Shows the electronic receipt of a ride in a dialog: the receipt page of the work id, or, for a
 * cancelled booking, the cancel-receipt page of its order id, from the receipt server. The title
 * is the given one, or the receipt title by default.
 */
package com.obtetec.gettaxi.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.databinding.FragmentReceiptBinding;

/**
 * A dialog fragment that fills the screen and shows the receipt web page for the one id passed in
 * its arguments.
 */
public class ReceiptFragment extends DialogFragment {

    public static final String RECEIPT_URL = "https://ec-receipt.example/wids/@order_id/receipt";
    public static final String CANCEL_RECEIPT_URL = "https://ec-receipt.example/wids/@order_id/cancel-receipt";

    /**
     * Shortcut for a normal receipt with the default title.
     */
    public static ReceiptFragment newInstance(String workId) {
        return newInstance(workId, false, null);
    }

    /**
     * The id, cancel flag and title are stored as arguments so they survive recreation of the
     * fragment; onCreateView reads them back under these same keys.
     */
    public static ReceiptFragment newInstance(String orderId, boolean isCancelReceipt, String title) {
        ReceiptFragment fragment = new ReceiptFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        args.putBoolean("isCancelReceipt", isCancelReceipt);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has been built, so the full-screen size is set
        // here rather than in onCreate.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentReceiptBinding binding = FragmentReceiptBinding.inflate(inflater, container, false);
        // With no arguments the defaults apply: a normal receipt, the default title and an empty
        // id.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String orderId = args.getString("orderId", "");
        boolean isCancelReceipt = args.getBoolean("isCancelReceipt");
        String title = args.getString("title");
        // A null or empty title falls back to the receipt title string.
        binding.textTitle.setText(title != null && title.length() > 0 ? title : getString(R.string.receipt_title));
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages reached from the receipt inside this WebView instead
        // of handing them to another app.
        binding.webView.setWebViewClient(new WebViewClient());
        // The cancel flag picks the template, then its @order_id placeholder is replaced by the
        // given id to form the page address.
        binding.webView.loadUrl((isCancelReceipt ? CANCEL_RECEIPT_URL : RECEIPT_URL).replace("@order_id", orderId));
        return binding.getRoot();
    }
}
