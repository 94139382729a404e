/*
 * Shows cart rows from a shared list of string maps and lets the user change each row's quantity
 * or ask for it to be deleted. onBindViewHolder fills the image, title, price and quantity from
 * the map at the row position. The holder's minus, plus, Done and back-action handlers all end in
 * onUpdateQuantityEach. That method writes the field text back into the same map, rebinds every
 * row and reports the position through onClickCRMItemAction. The step helpers and the leading-zero
 * rewrite in afterTextChanged keep quantities within 1 to 9999, and because the constructor stores
 * the caller's list, those map edits show up in it.
 */
package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.FontManager;
import com.calterio.PublicClassCall.CustomEditText;
import com.calterio.PublicClassCall.RoundedTransformation;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CRMCartListAdapter extends RecyclerView.Adapter<CRMCartListAdapter.CRMCartItemHolder> {

    //tags
    public static final String TAG_CRM_CART_LIST_PRO_ID = "id";
    public static final String TAG_CRM_CART_LIST_PRO_TITLE = "title";
    public static final String TAG_CRM_CART_LIST_PRO_PRICE = "price";
    public static final String TAG_CRM_CART_LIST_QUANTITY = "quantity";
    public static final String TAG_CRM_CART_LIST_PRO_IMAGE = "image";
    public static final String TAG_CRM_CART_LIST_PRO_THUMBNAIL = "thumbnail";
    /**
     * The currency text is put before the price, and its length sets where the price styling
     * starts; onGetProductPriceCurrency reads it only from the first row.
     */
    public static final String TAG_CRM_CART_LIST_CURRENCY = "currency";

    private Context context;

    //product item interface
    private onClickCRMItemAction onClickCRMItemAction;

    /**
     * Icon font loaded once here and applied to the delete label of each holder.
     */
    private Typeface typefaceIF;
    /**
     * Row data shared with the caller; the index equals the adapter position, and quantity entries
     * are rewritten in place.
     */
    private ArrayList<HashMap<String, String>> crm_cart_list;

    public CRMCartListAdapter(Context context, ArrayList<HashMap<String, String>> crm_cart_list) {
        this.context = context;
        this.crm_cart_list = crm_cart_list;
        this.typefaceIF = FontManager.getTypeface(context, "icofont.ttf");
    }

    //product item interface
    public interface onClickCRMItemAction {
        /**
         * Receives the whole row view and the adapter position of the tapped delete label; this
         * adapter does not remove the row itself.
         */
        void onClickDeleteAction(View view, int position);

        /**
         * Called after the new quantity has been stored in the row map and the list rebound, with
         * the edited row's position.
         */
        void onAmendQuantityOnEdit(int position);
    }

    /**
     * When no listener is set, delete taps do nothing, and quantity edits are still stored but not
     * reported.
     */
    public void onSetItemCartFunction(CRMCartListAdapter.onClickCRMItemAction onClickCRMItemAction) {
        this.onClickCRMItemAction = onClickCRMItemAction;
    }

    @NonNull
    @Override
    public CRMCartListAdapter.CRMCartItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_my_cart_items, parent, false);
        return new CRMCartItemHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CRMCartListAdapter.CRMCartItemHolder holder, int position) {
        // The map at this position supplies every field; the thumbnail is resized to the image
        // view's layout-param width and height, center-cropped and rounded, with a placeholder
        // shown until it loads.
        HashMap<String, String> item = crm_cart_list.get(position);

        //load image
        Picasso.get().load(item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_PRO_THUMBNAIL))
                .resize(holder.imageView_cart_item_preview.getLayoutParams().width
                        , holder.imageView_cart_item_preview.getLayoutParams().height)
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .transform(new RoundedTransformation(12, 0))
                .into(holder.imageView_cart_item_preview);
        // Stores the full image URL rather than a description, so it can be read back from the
        // view.
        holder.imageView_cart_item_preview.setContentDescription(item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_PRO_IMAGE)); //set image full url

        //text
        holder.crm_pro_title.setText(item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_PRO_TITLE));
        // The product ID is carried on the title's content description.
        holder.crm_pro_title.setContentDescription(item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_PRO_ID)); //set product ID
        //price
        SpannableString priceText = new SpannableString(item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_CURRENCY) + " " + item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_PRO_PRICE));
        // Only the price part is styled, because the spans start after the currency and its space:
        // currency "$" and price "25" give "$ 25", with characters 2 to 4 orange and 1.3 times
        // larger. A missing currency throws NullPointerException here.
        priceText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange_FF7227)), Objects.requireNonNull(item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_CURRENCY)).length() + 1, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setSpan(new RelativeSizeSpan(1.3F), Objects.requireNonNull(item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_CURRENCY)).length() + 1, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.crm_pro_price_each.setText(priceText);
        //quantity
        holder.editText_quantity_input_in_cart.setText(item.get(CRMCartListAdapter.TAG_CRM_CART_LIST_QUANTITY));
    }

    @Override
    public int getItemCount() {
        return crm_cart_list.size();
    }

    /**
     * Each row holder handles taps on minus, plus and delete, the Done key and back action of the
     * quantity field, and edits to its text; every path that changes the quantity ends in
     * onUpdateQuantityEach for the holder's current adapter position.
     */
    class CRMCartItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, TextWatcher, CustomEditText.onSetBackAction {
        RelativeLayout layout_global_cart_page;

        ImageView imageView_cart_item_preview;

        TextView crm_pro_title, crm_pro_price_each;

        //DELETE
        TextView textView_delete_single_item;

        //QUANTITY IMPLEMENTATION
        TextView textView_minus_quantity_in_cart;
        CustomEditText editText_quantity_input_in_cart;
        TextView textView_add_quantity_in_cart;

        CRMCartItemHolder(View itemView) {
            super(itemView);
            layout_global_cart_page = itemView.findViewById(R.id.layout_global_cart_page);

            imageView_cart_item_preview = itemView.findViewById(R.id.imageView_cart_item_preview);
            crm_pro_title = itemView.findViewById(R.id.crm_pro_title);
            crm_pro_price_each = itemView.findViewById(R.id.crm_pro_price_each);

            textView_delete_single_item = itemView.findViewById(R.id.textView_delete_single_item);
            textView_minus_quantity_in_cart = itemView.findViewById(R.id.textView_minus_quantity_in_cart);
            editText_quantity_input_in_cart = itemView.findViewById(R.id.editText_quantity_input_in_cart);
            textView_add_quantity_in_cart = itemView.findViewById(R.id.textView_add_quantity_in_cart);

            // The delete label is drawn in the icon font loaded by the adapter.
            textView_delete_single_item.setTypeface(typefaceIF);

            editText_quantity_input_in_cart.setOnLongClickListener(this);
            editText_quantity_input_in_cart.setOnEditorActionListener(this);
            editText_quantity_input_in_cart.addTextChangedListener(this);
            editText_quantity_input_in_cart.onSetBackButtonAction(this);
            textView_minus_quantity_in_cart.setOnClickListener(this);
            textView_add_quantity_in_cart.setOnClickListener(this);
            textView_delete_single_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Minus parses a non-blank field and steps it down, never below 1 (5 becomes 4, 1
            // stays 1); a blank field becomes 1.
            if (v == textView_minus_quantity_in_cart) {
                if (editText_quantity_input_in_cart.getText() != null && !editText_quantity_input_in_cart.getText().toString().trim().isEmpty()) {
                    int quantity_input_each = Integer.parseInt(editText_quantity_input_in_cart.getText().toString());
                    editText_quantity_input_in_cart.setText(onQuantityMinusInputVerification(quantity_input_each));
                } else {
                    editText_quantity_input_in_cart.setText("1");
                }

                // Stores the value and notifies the listener even when the number did not change.
                onUpdateQuantityEach(editText_quantity_input_in_cart, getAdapterPosition());
            } else if (v == textView_add_quantity_in_cart) {
                // Plus steps the value up to at most 9999 (9998 becomes 9999, 9999 stays); a blank
                // field jumps straight to 9999.
                if (editText_quantity_input_in_cart.getText() != null && !editText_quantity_input_in_cart.getText().toString().trim().isEmpty()) {
                    int quantity_input_each = Integer.parseInt(editText_quantity_input_in_cart.getText().toString());
                    editText_quantity_input_in_cart.setText(onQuantityAddInputVerification(quantity_input_each));
                } else {
                    editText_quantity_input_in_cart.setText("9999");
                }
                onUpdateQuantityEach(editText_quantity_input_in_cart, getAdapterPosition());
            } else if (v == textView_delete_single_item) { //DELETE ITEM
                if (onClickCRMItemAction != null) {
                    onClickCRMItemAction.onClickDeleteAction(itemView, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Reports the long press on the quantity field as handled.
            return true;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done commits the typed value through the same path as the back action; returning
            // false leaves the editor action unconsumed.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSetBackClick();
            }
            return false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Setting text here re-enters this method until nothing changes: "0" becomes "1",
            // "007" becomes "7", and "00" becomes "0" and then, on re-entry, "1". Empty text or
            // text without a leading zero is left as it is.
            if (editText_quantity_input_in_cart.getText().toString().equals("0")) {
                editText_quantity_input_in_cart.setText("1");
            } else if (editText_quantity_input_in_cart.getText().toString().startsWith("0")) {
                editText_quantity_input_in_cart.setText(String.valueOf(Integer.valueOf(editText_quantity_input_in_cart.getText().toString())));
            }
        }

        @Override
        public void onSetBackClick() {
            // Blank input is replaced with 1 before storing, so this path never stores an empty
            // quantity.
            if (editText_quantity_input_in_cart.getText().toString().trim().isEmpty()) {
                editText_quantity_input_in_cart.setText("1");
            }
            onUpdateQuantityEach(editText_quantity_input_in_cart, getAdapterPosition());
        }
    }

    public String onGetProductID(int position) {
        return crm_cart_list.get(position).get(CRMCartListAdapter.TAG_CRM_CART_LIST_PRO_ID);
    }

    /**
     * Returns the quantity as the stored text, which is the field text last written by
     * onUpdateQuantityEach.
     */
    public String onGetProductQuantity(int position) {
        return crm_cart_list.get(position).get(CRMCartListAdapter.TAG_CRM_CART_LIST_QUANTITY);
    }

    public String onGetProductPriceEach(int position) {
        // Removes every comma from the stored price, e.g. "1,250.00" becomes "1250.00".
        return crm_cart_list.get(position).get(CRMCartListAdapter.TAG_CRM_CART_LIST_PRO_PRICE).replaceAll(",", "");
    }

    public String onGetProductPriceCurrency() {
        // Reads the first row only; on an empty list get(0) throws IndexOutOfBoundsException.
        return crm_cart_list.get(0).get(CRMCartListAdapter.TAG_CRM_CART_LIST_CURRENCY);
    }

    /**
     * Steps down by one with a floor of 1, so an input of zero or less also gives "1".
     */
    private String onQuantityMinusInputVerification(int quantity_input) {
        if (quantity_input > 1) {
            quantity_input--;
        } else {
            quantity_input = 1;
        }
        return String.valueOf(quantity_input);
    }

    /**
     * Steps up by one with a ceiling of 9999, so a larger input also gives "9999".
     */
    private String onQuantityAddInputVerification(int quantity_input) {
        if (quantity_input < 9999) {
            quantity_input++;
        } else {
            quantity_input = 9999;
        }
        return String.valueOf(quantity_input);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Writes the field's current text as the row's quantity, then rebinds every row with
     * notifyDataSetChanged before calling onAmendQuantityOnEdit, so the listener sees the stored
     * value.
     */
    private void onUpdateQuantityEach(EditText editText_quantity_input_in_cart, final int position) {
        crm_cart_list.get(position).remove(CRMCartListAdapter.TAG_CRM_CART_LIST_QUANTITY);
        crm_cart_list.get(position).put(CRMCartListAdapter.TAG_CRM_CART_LIST_QUANTITY, editText_quantity_input_in_cart.getText().toString());
        notifyDataSetChanged();

        if (onClickCRMItemAction != null) {
            onClickCRMItemAction.onAmendQuantityOnEdit(position);
        }

        // Focus is dropped last, after the value has been stored and reported.
        if (editText_quantity_input_in_cart.hasFocus()) {
            editText_quantity_input_in_cart.clearFocus();
        }
    }
}
