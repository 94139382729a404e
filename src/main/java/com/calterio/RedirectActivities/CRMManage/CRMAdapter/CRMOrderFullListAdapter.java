/*
 * Displays a paged list of orders in a RecyclerView, where each list entry is a string map keyed
 * by the TAG constants and a null entry stands for a loading footer. getItemViewType maps entries
 * to view type 1 (order) or 0 (footer), onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills order rows. When the last position is bound, onBindViewHolder asks the
 * registered onFullOrderAction for more data. The public loading_status flag is shared with the
 * caller: the adapter sets it to true when it requests a page and never clears it, so the caller
 * has to reset it before another request can fire. Clicks on order rows go to the same callback
 * with the row position.
 */
package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PublicClassCall.SetOrderStatusColor;
import com.calterio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CRMOrderFullListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /* keys of the order values in each list item */
    public static final String TAG_CRM_FULL_ORDER_LIST_ID="id";
    /**
     * The order_desc value is never shown as text; the bind step only stores it as the content
     * description of the date view.
     */
    public static final String TAG_CRM_FULL_ORDER_LIST_DESC="order_desc";
    public static final String TAG_CRM_FULL_ORDER_LIST_ORDER_SUBJECT="order_subject";
    public static final String TAG_CRM_FULL_ORDER_LIST_ORDER_ID="order_id";
    public static final String TAG_CRM_FULL_ORDER_LIST_CURRENCY="currency";
    public static final String TAG_CRM_FULL_ORDER_LIST_TOTAL_AMOUNT="total_amount";
    public static final String TAG_CRM_FULL_ORDER_LIST_TOTAL_ITEM="total_item";
    public static final String TAG_CRM_FULL_ORDER_LIST_STATUS ="status";
    public static final String TAG_CRM_FULL_ORDER_LIST_DATE_ADDED="date_added";
    public static final String TAG_CRM_FULL_ORDER_LIST_SHOW_PAYPAL="show_paypal";
    public static final String TAG_CRM_FULL_ORDER_LIST_PAYPAL="paypal";
    public static final String TAG_CRM_FULL_ORDER_LIST_SHOW_ONLINEBANKING="show_onlinebanking";
    public static final String TAG_CRM_FULL_ORDER_LIST_BANK_SLIP="bank_slip";
    /* order list; a null entry shows the loading footer */
    private ArrayList<HashMap<String, String>> crm_order_list;
    /**
     * Used to inflate both row layouts and to resolve the span colors during binding.
     */
    private Context context;
    /* sets the status text and its color */
    private SetOrderStatusColor sosc;
    /* for load more scroll load */
    public boolean loading_status=false;

    /**
     * The list is stored by reference, so entries the caller later appends, replaces or sets to
     * null (for the footer) appear after the matching notify call.
     */
    public CRMOrderFullListAdapter(Context context, ArrayList<HashMap<String, String>> crm_order_list){
        this.context=context;
        this.crm_order_list=crm_order_list;
        this.sosc=new SetOrderStatusColor(context);
    }

    /**
     * This interface defines the scroll load and item click functions
     * */
    public interface onFullOrderAction {
        /**
         * Called once per loading cycle, when the last position is bound while loading_status is
         * false.
         */
        void onScrollAction();
        /**
         * adapter_position comes from getAdapterPosition, so it can be RecyclerView.NO_POSITION
         * (-1) while the row is being removed or a layout is pending.
         */
        void onClickAction(View view, int adapter_position);
    }
    private onFullOrderAction onFullOrderAction;
    /**
     * With a null callback, neither load-more requests nor click forwarding happen, and
     * loading_status stays false.
     */
    public void onSetFullOrderListFunction(onFullOrderAction onFullOrderAction){ this.onFullOrderAction = onFullOrderAction; }

    @Override
    public int getItemViewType(int position) {
        // Example: a list of [order, order, null] gives types 1, 1, 0, so only the third row uses
        // the progress layout.
        return crm_order_list.get(position) != null? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;

        /* set the default view to the viewGroup */
        if(viewType==1) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_my_order_custom, parent, false);
            viewHolder = new CRMOrderListHolder(view);
        }else{
            // Any type other than 1, which here means 0 for a null entry, gets the footer layout.
            view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
            viewHolder = new LoadingFooterHolder(view);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // hash_map is null for footer rows; it is read only inside the CRMOrderListHolder branch,
        // which receives only non-null entries.
        final HashMap<String,String> hash_map = crm_order_list.get(position);
        /* check the viewType */
        if (holder instanceof CRMOrderListHolder){
            final CRMOrderListHolder crmJHolder=(CRMOrderListHolder) holder;
            /* set the value */
            crmJHolder.textView_order_in_number.setText(new StringBuilder().append("#").append(hash_map.get(TAG_CRM_FULL_ORDER_LIST_ID)).toString());
            // The order subject is kept as the content description of the number view rather than
            // shown.
            crmJHolder.textView_order_in_number.setContentDescription(hash_map.get(TAG_CRM_FULL_ORDER_LIST_ORDER_SUBJECT));
            crmJHolder.textView_order_id.setText(hash_map.get(TAG_CRM_FULL_ORDER_LIST_ORDER_ID));

            /* set the total amount value */
            SpannableString spannableString_total_amount = new SpannableString(hash_map.get(TAG_CRM_FULL_ORDER_LIST_CURRENCY)+" "+hash_map.get(TAG_CRM_FULL_ORDER_LIST_TOTAL_AMOUNT));
            // Example: currency "USD" and amount "12.50" give "USD 12.50". The span starts at
            // index 3, the currency length, so the space and the amount are colored while "USD"
            // keeps the default style. The currency value has to be present because its length is
            // read.
            spannableString_total_amount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.indigo_4A5CE3))
                    ,hash_map.get(TAG_CRM_FULL_ORDER_LIST_CURRENCY).length(),spannableString_total_amount.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Uses the same range as the color span and enlarges that part to 1.3 times the text
            // size.
            spannableString_total_amount.setSpan(new RelativeSizeSpan(1.3f),hash_map.get(TAG_CRM_FULL_ORDER_LIST_CURRENCY).length()
                    ,spannableString_total_amount.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            crmJHolder.total_amount_value_text.setText(spannableString_total_amount);

            /* set total item & the color of the item count */
            SpannableString spannableString_total_item = new SpannableString("Total item: "+hash_map.get(TAG_CRM_FULL_ORDER_LIST_TOTAL_ITEM));

            // Index 12 is the length of "Total item: ", so only the count is colored; for example,
            // "Total item: 3" colors just "3".
            spannableString_total_item.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.orange_CBAD2D))
                    ,12,spannableString_total_item.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            crmJHolder.total_item_value_text.setText(spannableString_total_item);

            /* set the color for the payment status */
            sosc.onSetStatusText(hash_map.get(TAG_CRM_FULL_ORDER_LIST_STATUS),crmJHolder.status_value_text);
            crmJHolder.date_value_text.setText(hash_map.get(TAG_CRM_FULL_ORDER_LIST_DATE_ADDED));
            // The order description is kept as the content description of the date view.
            crmJHolder.date_value_text.setContentDescription(hash_map.get(TAG_CRM_FULL_ORDER_LIST_DESC));
        }

        /* check for the scroll position */
        if((position >= getItemCount()-1 && !loading_status)){
            // The last position can be the footer itself, so binding the footer also triggers a
            // load. The flag is set before the callback runs, which stops a bind during the
            // callback from requesting a second page.
            if(onFullOrderAction != null){
                loading_status=true;
                onFullOrderAction.onScrollAction();
            }
        }
    }

    /* returns 1 for an order item and -1 for the loading footer */
    public int getItem(int position) { return crm_order_list.get(position) != null? 1 : -1; }
    /**
     * Footer entries are included in the count because they are null items in the same list.
     */
    @Override
    public int getItemCount() { return crm_order_list.size(); }

    /**
     * The ViewHolder class for RecyclerView Items;
     */
    class CRMOrderListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The views in a ViewHolder object;
         */
        TextView textView_order_in_number;
        TextView textView_order_id;
        TextView total_amount_value_text;
        TextView total_item_value_text;
        TextView status_value_text;
        TextView date_value_text;

        /**
         * The click listener is attached once per holder and reads the adapter's callback field at
         * click time, so a callback set after the rows were created still works.
         */
        CRMOrderListHolder(View itemView) {
            super(itemView);
            /* For setup the views to the holder */
            textView_order_in_number=itemView.findViewById(R.id.textView_order_in_number);
            textView_order_id = itemView.findViewById(R.id.textView_order_id);
            total_amount_value_text = itemView.findViewById(R.id.total_amount_value_text);
            total_item_value_text = itemView.findViewById(R.id.total_item_value_text);
            status_value_text = itemView.findViewById(R.id.status_value_text);
            date_value_text = itemView.findViewById(R.id.date_value_text);

            /* This setup onClickListener to the itemView */
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(onFullOrderAction !=null){
                // itemView is the view the listener was set on, so it is the same object as v.
                onFullOrderAction.onClickAction(itemView, getAdapterPosition());
            }
        }
    }

    /**
     * The ViewHolder Class for ProgressBar Item;
     */
    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        /**
         * The Views in a ViewHolder object;
         */
        ProgressBar progressBar;
        /**
         * Nothing is bound to the footer; the progress bar shows as the layout defines it.
         */
        LoadingFooterHolder(View itemView) {
            super(itemView);
            this.progressBar=itemView.findViewById(R.id.progressBar_loading);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds no behavior beyond the default attach handling.
        super.onAttachedToRecyclerView(recyclerView);
    }
}
