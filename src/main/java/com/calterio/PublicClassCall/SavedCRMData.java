/*
 * Read-only accessor for values kept in the private shared preferences file CRM_LOG_PREF: a token,
 * company name, email, contact number and address. Each getter reads its own key and returns an
 * empty string when that key has not been stored.
 */
package com.calterio.PublicClassCall;

import android.content.Context;
import android.content.SharedPreferences;

public class SavedCRMData {

    private SharedPreferences sp_token;

    public SavedCRMData(Context context) {
        //find saved data in shared preferences
        sp_token = context.getSharedPreferences("CRM_LOG_PREF" , Context.MODE_PRIVATE);
    }

    public String onFindCRMToken(){
        //find saved token in shared preferences
        return sp_token.getString("crm_token","");
    }

    public String onFindFullCompanyName(){
        return sp_token.getString("company_name","");
    }

    public String onFindEmailAddress(){
        return sp_token.getString("email","");
    }

    public String onFindContactNumber(){
        return sp_token.getString("contact","");
    }

    public String onFindAddress(){
        return sp_token.getString("address","");
    }
}
