/*
 * Binds product preview rows from string maps keyed by the TAG constants, one fixed layout per
 * row, and forwards row clicks to an optional OnItemClickListener along with the row position.
 * onBindViewHolder writes the title and price as text and stores other data on the views. These
 * are a category path as the title's content description, the id as its tag, the details HTML
 * converted to styled text as the price's content description, and the thumbnail URL as the image
 * tag. There is no footer or load-more handling, so every list entry has to be a non-null map.
 */
package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PublicClassCall.RoundedTransformation;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used to show the products preview in the folder. This class is used for multilevel product showview
 * For Example: Category->Sub-Category-Product
 *              or
 *              Category->Product
 * */
public class CRMProductPreviewAdapter extends RecyclerView.Adapter<CRMProductPreviewAdapter.CRMPreviewProHolder> {
    /* public static string */
    public static final String TAG_CRM_PRO_ID="id";
    public static final String TAG_CRM_PRO_TITLE="title";
    public static final String TAG_CRM_PRO_CATEGORY="category";
    public static final String TAG_CRM_PRO_SUBCATEGORY="subcategory";
    public static final String TAG_CRM_PRO_PRICE="price";
    public static final String TAG_CRM_PRO_THUMBNAIL="thumbnail";
    public static final String TAG_CRM_PRO_PICTURE="image";
    public static final String TAG_CRM_PRO_DETAILS="details";
    public static final String TAG_CRM_CURRENCY_VALUE="currency";

    /**
     * Stored by reference, so changes the caller makes appear after the matching notify call.
     */
    private ArrayList<HashMap<String, String>> crm_product_list;
    private Context context;

    /**
     * This interface defines the item click function
     * */
    public interface OnItemClickListener {
        /**
         * adapter_position comes from getAdapterPosition and can be RecyclerView.NO_POSITION (-1)
         * while the row is being removed or a layout is pending.
         */
        void onCRMPreProItemClick(View view, int adapter_position);
    }
    private OnItemClickListener onItemClickListener;
    /* set up the onClickListener to the Adapter */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        // Holders read this field when clicked, so it can be set or replaced after rows exist;
        // null stops click forwarding.
        this.onItemClickListener=onItemClickListener;
    }
    public CRMProductPreviewAdapter(Context context, ArrayList<HashMap<String, String>> crm_product_list){
        this.context=context;
        this.crm_product_list=crm_product_list;
    }
    @Override
    public CRMPreviewProHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* set the default view to the viewGroup */
        View view = LayoutInflater.from(context).inflate(R.layout.layout_latest_products, parent, false);
        return new CRMPreviewProHolder(view);
    }

    @Override
    public void onBindViewHolder(CRMPreviewProHolder crmppHolder, int position) {
        // Every entry has to be non-null, since its values are read without a check.
        final HashMap<String,String> pad_hash_map = crm_product_list.get(position);

            crmppHolder.textView_crm_product_title.setText(pad_hash_map.get(TAG_CRM_PRO_TITLE));
            final String content_description="Category: ";
        String separator = " > ";
        // The subcategory key has to be present because trim is called on it. Example: category
        // "Shoes" with subcategory "  " gives "Category: Shoes", while subcategory "Boots" gives
        // "Category: Shoes > Boots"; whitespace-only counts as empty.
        if(pad_hash_map.get(TAG_CRM_PRO_SUBCATEGORY).trim().isEmpty()) {
            crmppHolder.textView_crm_product_title.setContentDescription(new StringBuilder().append(content_description).append(pad_hash_map.get(TAG_CRM_PRO_CATEGORY)).toString());
        }else{
            crmppHolder.textView_crm_product_title.setContentDescription(new StringBuilder().append(content_description)
                    .append(pad_hash_map.get(TAG_CRM_PRO_CATEGORY))
                    .append(separator)
                    .append(pad_hash_map.get(TAG_CRM_PRO_SUBCATEGORY)).toString());
        }
            // The product id is kept as the title view's tag so it can be read back from the view.
            crmppHolder.textView_crm_product_title.setTag(pad_hash_map.get(TAG_CRM_PRO_ID));
            // From API 24 (N), the overload with a mode flag is used; older versions only have the
            // single-argument form, which is deprecated from N onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                crmppHolder.textView_crm_product_price.setContentDescription(Html.fromHtml(pad_hash_map.get(TAG_CRM_PRO_DETAILS),Html.FROM_HTML_MODE_LEGACY));
            }else{
                crmppHolder.textView_crm_product_price.setContentDescription(Html.fromHtml(pad_hash_map.get(TAG_CRM_PRO_DETAILS)));
            }

            // Plain text; for example, currency "USD" and price "9.99" give "USD 9.99".
            crmppHolder.textView_crm_product_price.setText(new StringBuilder().append(pad_hash_map.get(TAG_CRM_CURRENCY_VALUE))
                    .append(" ")
                    .append(pad_hash_map.get(TAG_CRM_PRO_PRICE)).toString());
            // load the product thumbnail into the imageView
            Picasso.get()
                    .load(pad_hash_map.get(TAG_CRM_PRO_THUMBNAIL))
                    .resize(crmppHolder.imageView_crm_product_preview.getLayoutParams().width
                            , crmppHolder.imageView_crm_product_preview.getLayoutParams().height)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .transform(new RoundedTransformation(12,0))
                    .into(crmppHolder.imageView_crm_product_preview);

            // The full picture value is stored as the content description while the thumbnail is
            // displayed.
            crmppHolder.imageView_crm_product_preview.setContentDescription(pad_hash_map.get(TAG_CRM_PRO_PICTURE));
            // The thumbnail URL is kept as the image tag so it can be read back from the view.
            crmppHolder.imageView_crm_product_preview.setTag(pad_hash_map.get(TAG_CRM_PRO_THUMBNAIL));
    }

    @Override
    public int getItemCount() {
        return crm_product_list.size();
    }

    /**
     * The ViewHolder class for RecyclerView Items;
     */
    class CRMPreviewProHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The views in a ViewHolder object;
         */
        ImageView imageView_crm_product_preview;
        TextView textView_crm_product_title;
        TextView textView_crm_product_price;

        CRMPreviewProHolder(View itemView) {
            super(itemView);
            /* For setup the views to the holder */
            imageView_crm_product_preview =itemView.findViewById(R.id.imageView_crm_product_preview);
            textView_crm_product_title =itemView.findViewById(R.id.textView_crm_product_title);
            textView_crm_product_price =itemView.findViewById(R.id.textView_crm_product_price);

                /* Setup onClickListener to the itemView */
            itemView.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            if(onItemClickListener !=null){
                // itemView is the view the listener was set on, so it is the same object as v.
                onItemClickListener.onCRMPreProItemClick(itemView, getAdapterPosition());
            }
        }
    }

}
