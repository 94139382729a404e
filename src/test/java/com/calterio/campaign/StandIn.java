/*
 * Runs the phone-verification and draw requests against the backend straight from tests, with no
 * activity involved. Each request goes through send. It POSTs a payload field and the URL-encoded
 * device id, plus any extra field, then reads the whole response.
 */
package com.calterio.campaign;

import com.calterio.Helper.MCrypt;
import com.calterio.UniversalVariable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import stub.BackendServer;

/** Test set-up only: verifies a device's phone with the stand-in directly, as ShakeAccVerifyPage would. */
final class StandIn {
    private StandIn() {
    }

    static void verifyPhone(String device, String phone) throws Exception {
        post("request_code", device, "phone=" + URLEncoder.encode(phone, "UTF-8"));
        // The code is read back from BackendServer for the same device, so request_code must run
        // first.
        post("verify", device, "code=" + BackendServer.lastCode(device));
    }

    /** One draw in a campaign, as FragCampaign's shake sends it. */
    static void draw(String device, String camId) throws Exception {
        send("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + camId
                + "/shake", device, "");
    }

    private static void post(String route, String device, String field) throws Exception {
        // The extra field gets a leading "&" here. draw passes an empty string, so it adds
        // nothing.
        send(UniversalVariable.base_url + UniversalVariable.dir_name + "/shake_account/" + route, device, "&" + field);
    }

    private static void send(String url, String device, String field) throws Exception {
        URLConnection c = new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("payload=" + MCrypt.bytesToHex(new MCrypt().encrypt("x")) + "&device_id=" + URLEncoder.encode(device, "UTF-8")
                    + field).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // Draining the input stream sends the request and waits for the whole reply. For an
            // HTTP error status, getInputStream throws instead.
            in.readAllBytes();
        }
    }
}
