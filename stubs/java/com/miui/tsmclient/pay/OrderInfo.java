/*
 * Stand-in for the card-service (TSM) SDK's order: its id and the actions (issue, recharge) it
 * entitles once paid.
 */
package com.miui.tsmclient.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.miui.tsmclient.entity.ActionToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Parcelable {
    public String mOrderId;
    public List<ActionToken> mActionTokens = new ArrayList<>();
    public int mRestCount;

    public OrderInfo() {
    }

    /** Reads {"order_id", "rest_count", "action_tokens": [{"type", "token"}]}. */
    public void parse(JSONObject json) {
        mOrderId = json.optString("order_id", mOrderId);
        mRestCount = json.optInt("rest_count", mRestCount);
        JSONArray tokens = json.optJSONArray("action_tokens");
        if (tokens != null) {
            mActionTokens = new ArrayList<>();
            for (int i = 0; i < tokens.length(); i++) {
                JSONObject token = tokens.optJSONObject(i);
                if (token != null) {
                    mActionTokens.add(new ActionToken(ActionToken.TokenType.valueOf(token.optString("type")), token.optString("token")));
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrderId);
        dest.writeInt(mRestCount);
        dest.writeInt(mActionTokens.size());
        for (ActionToken token : mActionTokens) {
            dest.writeString(token.mType.name());
            dest.writeString(token.mToken);
        }
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            OrderInfo order = new OrderInfo();
            order.mOrderId = in.readString();
            order.mRestCount = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                order.mActionTokens.add(new ActionToken(ActionToken.TokenType.valueOf(in.readString()), in.readString()));
            }
            return order;
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
