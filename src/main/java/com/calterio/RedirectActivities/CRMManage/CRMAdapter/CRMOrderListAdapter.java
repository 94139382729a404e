/*
 * Shows the products of one order as a list without paging, one row per product map keyed by the
 * TAG constants, with no footer and no click handling. onCreateViewHolder always inflates the same
 * row layout. onBindViewHolder loads the thumbnail with Picasso, writes the title, unit price and
 * quantity, and then shows or hides the sub-total block depending on list_mode, which is fixed at
 * construction. Several values are stored only as content descriptions or view tags rather than
 * shown, so code that reads the views later can find them there. The currency is read from each
 * product map, not from a shared field.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PublicClassCall.RoundedTransformation;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CRMOrderListAdapter extends RecyclerView.Adapter<CRMOrderListAdapter.CRMCartItemHolder> {
    /* constants public string for total amount section */
    public static final String TAG_CRM_ORDER_LIST_CURRENCY="currency";

    /* constants public string for product activity */
    public static final String TAG_CRM_ORDER_LIST_PRO_ID="id";
    public static final String TAG_CRM_ORDER_LIST_PRO_TITLE="title";
    public static final String TAG_CRM_ORDER_LIST_PRO_CATEGORY="category";
    public static final String TAG_CRM_ORDER_LIST_PRO_SUB_CATEGORY="subcategory";
    public static final String TAG_CRM_ORDER_LIST_PRO_PRICE="price";
    public static final String TAG_CRM_ORDER_LIST_PRO_THUMBNAIL="thumbnail";
    public static final String TAG_CRM_ORDER_LIST_PRO_IMAGE="image";
    public static final String TAG_CRM_ORDER_LIST_PRO_DETAILS="details";
    public static final String TAG_CRM_ORDER_LIST_QUANTITY="quantity";

    /* constants public string value for the order details section */
    /* OrderInfo Details Value Tags */
    public static final String TAG_CRM_ORDER_LIST_PRO_SUB_TOTAL="sub_total";

    /**
     * Stored by reference; every entry has to be non-null, since binding reads it without a null
     * check.
     */
    private ArrayList<HashMap<String, String>> crm_cart_list;
    private Context context;

    /* 1 shows the sub-total section, anything else hides it */
    private int list_mode;

    /**
     * list_mode cannot be changed after construction, so switching the sub-total display means
     * building a new adapter.
     */
    public CRMOrderListAdapter(Context context,ArrayList<HashMap<String, String>> crm_cart_list, int list_mode){
        this.context=context;
        this.crm_cart_list=crm_cart_list;
        this.list_mode=list_mode;
    }

    @Override
    public CRMCartItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* set the default view to the viewGroup */
        View view = LayoutInflater.from(context).inflate(R.layout.layout_order_finalized_custom, parent, false);
        // The viewType is ignored because every row uses one layout.
        return new CRMCartItemHolder(view);
    }

    @Override
    public void onBindViewHolder(CRMCartItemHolder crmChistHolder, int position) {
        /* initialize the Hashmap */
        final HashMap<String,String> hash_map = crm_cart_list.get(position);

            // load the product thumbnail into the imageView
            Picasso.get()
                    .load(hash_map.get(TAG_CRM_ORDER_LIST_PRO_THUMBNAIL))
                    .resize(crmChistHolder.imageView_crm_order_thumbnail.getLayoutParams().width, crmChistHolder.imageView_crm_order_thumbnail.getLayoutParams().height)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .transform(new RoundedTransformation(12,0))
                    .into(crmChistHolder.imageView_crm_order_thumbnail);
            // The thumbnail is what gets displayed, sized to the ImageView's layout-param width
            // and height; the full image value is only kept as the content description.
            crmChistHolder.imageView_crm_order_thumbnail.setContentDescription(hash_map.get(TAG_CRM_ORDER_LIST_PRO_IMAGE));
            /* products title set to the textView_crm_order_title */
            crmChistHolder.textView_crm_order_title.setText(hash_map.get(TAG_CRM_ORDER_LIST_PRO_TITLE));
            // The product id is stored as the title's content description, not displayed.
            crmChistHolder.textView_crm_order_title.setContentDescription(hash_map.get(TAG_CRM_ORDER_LIST_PRO_ID));

            /* SpannableString products price set to the textView_crm_order_price_each */
            SpannableString spannableString_total_amount = new SpannableString(hash_map.get(TAG_CRM_ORDER_LIST_CURRENCY)+" "+hash_map.get(TAG_CRM_ORDER_LIST_PRO_PRICE));
            // Example: currency "USD" and price "9.99" give "USD 9.99". The span starts at index 4
            // (currency length plus the space), so only "9.99" turns orange and grows to 1.1 times
            // the size. The currency value has to be present because its length is read.
            spannableString_total_amount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.orange_FF7227))
                    ,hash_map.get(TAG_CRM_ORDER_LIST_CURRENCY).length()+1,spannableString_total_amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString_total_amount.setSpan(new RelativeSizeSpan(1.1f),hash_map.get(TAG_CRM_ORDER_LIST_CURRENCY).length()+1
                    ,spannableString_total_amount.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            crmChistHolder.textView_crm_order_price_each.setText(spannableString_total_amount);
            // quantity_title_text is used as a format string whose single placeholder receives the
            // quantity value.
            SpannableString spannableString_ordered_quantity = new SpannableString(String.format(context.getResources().getString(R.string.quantity_title_text),hash_map.get(TAG_CRM_ORDER_LIST_QUANTITY)));
            // The fixed index 10 counts from the start of the formatted text, so it has to match
            // the length of whatever comes before the quantity in quantity_title_text.
            spannableString_ordered_quantity.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.indigo_4A5CE3))
                    ,10,spannableString_ordered_quantity.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            crmChistHolder.textView_crm_pro_ordered_quantity.setText(spannableString_ordered_quantity);

            // A list_mode of 1 shows the block; any other value hides it.
            if(list_mode ==1) {
                /* set the visibility of the Linear Layout sub-total */
                crmChistHolder.layout_sub_total.setVisibility(View.VISIBLE);
                // The product details are kept as the sub-title's content description.
                crmChistHolder.textView_crm_total_sub_title.setContentDescription(hash_map.get(TAG_CRM_ORDER_LIST_PRO_DETAILS));
                // Plain text with no spans; for example, currency "USD" and sub_total "19.98" give
                // "USD 19.98".
                crmChistHolder.textView_crm_total_sub_amount.setText(new StringBuilder().append(hash_map.get(TAG_CRM_ORDER_LIST_CURRENCY)).append(" ").append(hash_map.get(TAG_CRM_ORDER_LIST_PRO_SUB_TOTAL)).toString());
                crmChistHolder.textView_crm_total_sub_amount.setContentDescription(hash_map.get(TAG_CRM_ORDER_LIST_PRO_CATEGORY));
                // The category is stored in the content description and the subcategory in the tag
                // of the same view.
                crmChistHolder.textView_crm_total_sub_amount.setTag(hash_map.get(TAG_CRM_ORDER_LIST_PRO_SUB_CATEGORY));
            }else{
                /* remove the Linear Layout sub-total */
                crmChistHolder.layout_sub_total.setVisibility(View.GONE);
                // Because list_mode never changes, every row takes this branch or the other one.
                // This branch hides the block and blanks every value the other branch would set,
                // leaving empty strings in place of the layout's defaults.
                crmChistHolder.textView_crm_total_sub_title.setContentDescription("");
                crmChistHolder.textView_crm_total_sub_amount.setText("");
                crmChistHolder.textView_crm_total_sub_amount.setContentDescription("");
                crmChistHolder.textView_crm_total_sub_amount.setTag("");
            }
    }

    /* returns the crm_cart_list size */
    @Override
    public int getItemCount() {
        // There is no footer, so the count equals the number of products.
        return crm_cart_list.size();
    }

    /**
     * the View Holder Class for The CardView Items;
     */
    class CRMCartItemHolder extends RecyclerView.ViewHolder{
        /**
         * The views in a Viewholder object;
         */
        ImageView imageView_crm_order_thumbnail;
        TextView textView_crm_order_title;
        TextView textView_crm_order_price_each;
        TextView textView_crm_pro_ordered_quantity;
        /* add the LinearLayout sub total */
        LinearLayout layout_sub_total;
        TextView textView_crm_total_sub_title;
        TextView textView_crm_total_sub_amount;

        /**
         * No click listener is attached, so this adapter does not make rows clickable.
         */
        CRMCartItemHolder(View itemView) {
            super(itemView);
            /* For setup the views to the holder */
            imageView_crm_order_thumbnail =itemView.findViewById(R.id.imageView_crm_order_thumbnail);
            textView_crm_order_title =itemView.findViewById(R.id.textView_crm_order_title);
            textView_crm_order_price_each =itemView.findViewById(R.id.textView_crm_order_price_each);
            textView_crm_pro_ordered_quantity =itemView.findViewById(R.id.textView_crm_pro_ordered_quantity);

            /* put the code to the holder for the sub total */
            layout_sub_total = itemView.findViewById(R.id.layout_sub_total);
            textView_crm_total_sub_title = itemView.findViewById(R.id.textView_crm_total_sub_title);
            textView_crm_total_sub_amount = itemView.findViewById(R.id.textView_crm_total_sub_amount);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds no behavior beyond the default attach handling.
        super.onAttachedToRecyclerView(recyclerView);
    }
}
