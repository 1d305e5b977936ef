/*
 * An RFID element that is built with isPrint set to false and turns its hex data into one binary
 * command packet.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ElementRfid extends ElementBase {

	@LabelAnnotation(def = "0", name = "rfidtype", type="Integer")
	public int rfidtype = 1;
	
	@LabelAnnotation(name = "rfidpswd", type="String")
	public String rfidpswd = "";

	public ElementRfid(LabelModel lb) {
		super(lb, ElementBase.ELEMENTTYPE.RFID, "", 0, 0, 1, 1, 1);
		this.isPrint = false;
	}

	public ElementRfid(LabelModel lb, int rtype, String rdata, String rpswd) {
		super(lb, ElementBase.ELEMENTTYPE.RFID, "", 0, 0, 0, 0, 1);

		this.content = rdata;
		this.rfidtype = rtype;
		this.rfidpswd = rpswd;
		this.isPrint = false;

	}
	
	public static ElementBase newElementRfid(LabelModel m_lb, int rtype, String rdata, String rpswd) {
		ElementRfid er = new ElementRfid(m_lb, rtype, rdata, rpswd);

		return er;
	}
	
public List<byte[]> buildRFIDCmd(String printmodel) {
		
		List<byte[]> mData = new ArrayList<byte[]>();
		
		byte rfid_format_add = (byte)this.rfidtype;
		
		int[] barcode = new int[24];

		// Every slot starts at -1, so positions with no digit pack into 0xF nibbles below.
		for (int j = 0; j < 24; j++) {
			barcode[j] = -1;
		}

		String sData = this.data;
		int dlen = sData.length();

		int k = 0;

		for (int i = 0; i < dlen; i++) {

			char b = sData.charAt(i);

			// Only 0-9 and upper-case A-F become digits, at most 24 of them. Other characters,
			// including those between '9' and 'A', are skipped without advancing k.
			if (((int) b >= (int) '0') && ((int) b <= (int) 'F')) {
				if (k >= 24) {
					break;
				}

				if (((int) b >= (int) '0') && ((int) b <= (int) '9')) {
					barcode[k] = (int) b - (int) '0';
					k++;
				}

				if (((int) b >= (int) 'A') && ((int) b <= (int) 'F')) {
					barcode[k] = ((int) b - (int) 'A') + 10;
					k++;
				}

			}
		}

		// The packet is 17 bytes: four header bytes, then twelve packed bytes with two digits each
		// (the first digit in the high nibble), then a one-byte sum that wraps at 256.
		byte len = 24 / 2;
		byte ful_pack_len = (byte) ((24 / 2) + 1);
		byte[] l_data = new byte[ful_pack_len + 4];

		int data_count = 0;

		int cmd = 25;

		l_data[0] = (byte) cmd;
		l_data[1] = (byte) 0;
		l_data[2] = ful_pack_len;
		l_data[3] = rfid_format_add;

		// checksum starts with the format byte and adds every packed data byte
		byte mfirm_veson = l_data[3];

		// Example: data "1A" with rfidtype 1 packs to 0x1A followed by eleven 0xFF. The sum 1 + 26
		// + 11 × 255 = 2832 wraps to 0x10.
		for (int i = 0; i < len; i++) {
			
			int _h = barcode[data_count];
			_h = (_h << 4) & 0xff;		
			_h = _h | (barcode[data_count + 1] & 0x0f);
			_h = _h & 0x0ff;
			
			l_data[i + 4] = (byte)(_h);
			mfirm_veson += (l_data[i + 4]);
			data_count += 2;
		}

		l_data[ful_pack_len + 4 - 1] = mfirm_veson;

		mData.add(l_data);
		
		return mData;

	}
	

}
