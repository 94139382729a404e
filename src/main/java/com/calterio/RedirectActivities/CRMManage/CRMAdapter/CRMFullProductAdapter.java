/*
 * Shows a product grid from a list of string maps in which a null entry stands for a loading
 * footer. Each product row shows the title and a currency-prefixed price and stores extra fields
 * on its views. The title carries the category path as content description and the product ID as
 * tag, and the price carries the HTML-parsed details. The image view holds the full image URL and
 * the thumbnail URL. Binding the last position asks the listener for more once, guarded by the
 * public loading_status flag, and row taps report the row view and position.
 */
package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PublicClassCall.RoundedTransformation;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CRMFullProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    //load status to avoid duplicate loading
    public boolean loading_status = false;
    /**
     * Shared rows indexed by adapter position; null marks the footer.
     */
    private ArrayList<HashMap<String, String>> crm_full_pro_list;

    //tags
    public static final String TAG_CRM_ALL_PRO_ID = "id";
    public static final String TAG_CRM_ALL_PRO_TITLE = "title";
    public static final String TAG_CRM_ALL_PRO_CAT = "category";
    /**
     * Category and subcategory are joined for the title's content description.
     */
    public static final String TAG_CRM_ALL_PRO_SUB_CAT = "subcategory";
    public static final String TAG_CRM_ALL_PRO_PRICE = "price";
    public static final String TAG_CRM_ALL_PRO_IMAGE = "image";
    public static final String TAG_CRM_ALL_PRO_THUMBNAIL = "thumbnail";
    public static final String TAG_CRM_ALL_PRO_CURRENCY = "currency";
    /**
     * Holds HTML text that is parsed before it is set as a content description.
     */
    public static final String TAG_CRM_ALL_PRO_DETAILS = "details";

    //main product
    public CRMFullProductAdapter(Context context, ArrayList<HashMap<String, String>> crm_full_pro_list) {
        this.context = context;
        this.crm_full_pro_list = crm_full_pro_list;
    }

    //setup listener
    public interface CRMProductItemsListener {
        //main product adapter
        void onCRMProItemClick(View view, int position);

        /**
         * Called when the last position is bound while no load is pending.
         */
        void onCRMFullProductScroll();
    }

    /**
     * Without a listener, taps are ignored and the loading flag is never set.
     */
    private CRMProductItemsListener CRMProductItemsListener;

    //set listener
    public void setCRMProductItemsListener(CRMProductItemsListener CRMProductItemsListener) {
        this.CRMProductItemsListener = CRMProductItemsListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets a grid item; any other type gets the footer layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_crm_pro_grid, parent, false);
            return new CRMFullProductHolder(view);
        }
        View view_load = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
        return new LoadingFooterHolder(view_load);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = crm_full_pro_list.get(position);

        if (holder instanceof CRMFullProductHolder) { //product list
            final CRMFullProductHolder crmFullProductHolder = (CRMFullProductHolder) holder;

            crmFullProductHolder.textView_crm_pro_title.setText(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_TITLE));

            //merge
            String pro_cat = item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_CAT);
            // The subcategory must be present; when it is not blank it is appended, e.g. "Tools"
            // and "Drills" give "Category: Tools > Drills", while a blank one leaves "Category:
            // Tools".
            if(!Objects.requireNonNull(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_SUB_CAT)).trim().isEmpty()) {
                pro_cat += " > " + item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_SUB_CAT);
            }
            crmFullProductHolder.textView_crm_pro_title.setContentDescription("Category: " + pro_cat);

            //set product id
            crmFullProductHolder.textView_crm_pro_title.setTag(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_ID));

            // The price is currency, a space, then the amount, with no spans, unlike the cart
            // list.
            crmFullProductHolder.textView_crm_pro_price.setText(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_CURRENCY)
                    + " " + item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_PRICE));
            // The overload of Html.fromHtml that takes a flag exists from API 24; older devices
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                crmFullProductHolder.textView_crm_pro_price.setContentDescription(Html.fromHtml(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_DETAILS), Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
            } else {
                crmFullProductHolder.textView_crm_pro_price.setContentDescription(Html.fromHtml(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_DETAILS)));
            }

            //load image
            Picasso.get().load(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_THUMBNAIL))
                    .resize(crmFullProductHolder.imageView_crm_pro_view.getLayoutParams().width, crmFullProductHolder.imageView_crm_pro_view.getLayoutParams().height)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .transform(new RoundedTransformation(12, 0))
                    .into(crmFullProductHolder.imageView_crm_pro_view);
            // The image view keeps the full image URL as content description and the thumbnail URL
            // as tag, next to the thumbnail loaded just above.
            crmFullProductHolder.imageView_crm_pro_view.setContentDescription(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_IMAGE));
            crmFullProductHolder.imageView_crm_pro_view.setTag(item.get(CRMFullProductAdapter.TAG_CRM_ALL_PRO_THUMBNAIL));
        }

        //load more
        if (position >= getItemCount() - 1 && !loading_status) {
            // Setting the flag before the callback stops repeat requests until loading_status is
            // reset outside this adapter; with no listener the flag stays false.
            if (CRMProductItemsListener != null) {
                loading_status = true;
                CRMProductItemsListener.onCRMFullProductScroll();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are footer rows of type 0.
        if (crm_full_pro_list.get(position) != null) { //product list
            return 1;
        } else { //load for LOAD onScroll
            return 0;
        }
    }

    /**
     * Returns 1 for product rows and -1 for the footer.
     */
    public int getItem(int position) {
        if (crm_full_pro_list.get(position) != null) {
            return 1;
        } else return -1;
    }

    @Override
    public int getItemCount() {
        return crm_full_pro_list.size();
    }

    class CRMFullProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView_crm_pro_view;

        TextView textView_crm_pro_title, textView_crm_pro_price;

        CRMFullProductHolder(View itemView) {
            super(itemView);
            //product list
            imageView_crm_pro_view = itemView.findViewById(R.id.imageView_crm_pro_view);

            textView_crm_pro_title = itemView.findViewById(R.id.textView_crm_order_title);
            textView_crm_pro_price = itemView.findViewById(R.id.textView_crm_pro_price);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) { //main product adapter
            // The position is read when the row is tapped, so it reflects the holder's current
            // adapter position.
            if (CRMProductItemsListener != null) {
                CRMProductItemsListener.onCRMProItemClick(itemView, getAdapterPosition());
            }
        }
    }

    //LOADING VIEW HOLDER
    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingFooterHolder(View itemView) {
            super(itemView);
            // The footer only shows the progress bar and binds no data.
            progressBar = itemView.findViewById(R.id.progressBar_loading);
        }
    }

    /**
     * Adds nothing beyond the base class behavior.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
