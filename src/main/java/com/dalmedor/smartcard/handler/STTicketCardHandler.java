/*
 * Reads ST ticket passes over an APDU transceive channel, with the card type given at construction
 * choosing the application AID. selectVerify selects that AID, getCardNumAndValidDate selects DDF1
 * and then parses a fixed-layout info response, and getBalance reads a value stored in preferences
 * under the AID, falling back to a per-type default.
 */
package com.dalmedor.smartcard.handler;

import android.content.Context;

import com.dalmedor.smartcard.ByteArray;
import com.dalmedor.smartcard.Coder;
import com.dalmedor.smartcard.PrefUtils;
import com.dalmedor.smartcard.apdu.SelectCommand;
import com.dalmedor.smartcard.exception.UnProcessableCardException;
import com.dalmedor.smartcard.terminal.APDUConstants;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class STTicketCardHandler extends BaseTransCardHandler
{
	private static final ByteArray DDF1 = ByteArray.wrap(new byte[]
			{
			});
	private static final ByteArray READ_INFO_CMD = ByteArray.wrap(new byte[]
			{
			});

	private ByteArray mAid;
	private String mCardType;
	/**
	 * Held weakly so the handler does not keep the Context alive; getBalance copes with it having
	 * been cleared.
	 */
	private WeakReference<Context> mContextReference;

	public STTicketCardHandler(Context context, String cardType)
	{
		mContextReference = new WeakReference<>(context);
		mCardType = cardType;
		// Any other card type leaves mAid null, which makes selectVerify fail and getBalance
		// return 0.
		if ("ST_ONE_DAY_PASS".equals(cardType))
		{
			mAid = APDUConstants.AID_ST_ONE_DAY_PASS;
		}
		else if ("ST_THREE_DAY_PASS".equals(cardType))
		{
			mAid = APDUConstants.AID_ST_THREE_DAY_PASS;
		}
	}

	@Override
	public int getBalance()
	{
		Context context = mContextReference.get();
		int defaultBalance = 0;

		if ("ST_ONE_DAY_PASS".equals(mCardType))
		{
			defaultBalance = 1800;
		}
		else if ("ST_THREE_DAY_PASS".equals(mCardType))
		{
			defaultBalance = 4500;
		}
		// Unsupported card types have no AID to look up a stored balance for
		return context != null && mAid != null ? PrefUtils.getInt(context, mAid.toString(), defaultBalance) : defaultBalance;
	}

	@Override
	public Map<String, String> getCardNumAndValidDate() throws UnProcessableCardException, IOException
	{
		SelectCommand selectCommand = new SelectCommand();
		selectCommand.setCls((byte) 0x01);
		selectCommand.setData(DDF1);
		byte[] response = transceive(selectCommand.toRawAPDU().toBytes());
		assertResponse(response, "failed to select DDF1");

		response = transceive(READ_INFO_CMD.toBytes());
		assertResponse(response, "failed to read card info");
		Map<String, String> ret = new HashMap<>();
		// Fields are cut at fixed offsets (10 bytes at 0, 4 at 10, 7 at 17) and hex-encoded, so 10
		// bytes become 20 characters.
		String cardCode = Coder.bytesToHexString(ByteArray.wrap(response, 0, 10).toBytes());
		String validDate = Coder.bytesToHexString(ByteArray.wrap(response, 17, 7).toBytes());
		String account = Coder.bytesToHexString(ByteArray.wrap(response, 10, 4).toBytes());
		ret.put("account_num", cardCode);
		ret.put("valid_start", validDate);
		ret.put("valid_end", account);
		return ret;
	}

	@Override
	public String getCardType()
	{
		return mCardType;
	}

	@Override
	public void selectVerify() throws UnProcessableCardException, IOException
	{
		if (mAid == null)
		{
			throw new UnProcessableCardException(getClass().getSimpleName() + ": unsupported card type");
		}

		SelectCommand selectCommand = new SelectCommand();
		selectCommand.setCls((byte) 0x01);
		// P1 0x04 selects by DF name, so the AID is sent as the command data.
		selectCommand.setP1((byte) 0x04);
		selectCommand.setData(mAid);
		byte[] response = transceive(selectCommand.toRawAPDU().toBytes());
		assertResponse(response, "failed to select ST Ticket:" + mCardType + "");
	}
}
