/*
 * Builds a list of phone contacts from the device contacts provider. For each contact row, it runs
 * a second phone query filtered by that contact's ID.
 */
package com.pribedex.superline.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.pribedex.superline.android.model.LocalContact;

import java.util.ArrayList;

public class ContactsReader {
	/**
	 * Each number that passes isPhoneNumber gives one entry with the contact's name. No
	 * contacts gives an empty list.
	 */
	public static ArrayList<LocalContact> readContacts(Context context) {
		ArrayList<LocalContact> localContactArrayList = new ArrayList<>();
		// 获取联系人信息的Uri
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		// 获取ContentResolver对象
		ContentResolver contentResolver = context.getContentResolver();
		// 获取游标
		Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.Contacts._ID,
																ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		// One slot per contact row, filled with the ID and name plus every accepted number.
		String[] contactsInfo = new String[cursor == null ? 0 : cursor.getCount()];
		if (cursor != null && cursor.moveToFirst()) {
			int i = 0;
			do {
				// 获取联系人ID
				Long contractId = cursor.getLong(0);
				// 获取联系人姓名
				String nickname = cursor.getString(1);
				String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
				contactsInfo[i] = contractId + " , 姓名：" + nickname;
				// 获取联系人的电话号码
				Cursor phones = contentResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contractId,
						null,
						null);
				if (phones != null && phones.moveToFirst()) {
					do {
						String phoneNumber = phones.getString(0);
						if (StringUtil.isEmpty(phoneNumber))
							continue;
						// Spaces are removed before validation, so "12 34" is checked and stored
						// as "1234".
						if (phoneNumber.contains(" "))
							phoneNumber = phoneNumber.replaceAll(" ", "");
						if (StringUtil.isPhoneNumber(phoneNumber)) {
							contactsInfo[i] += " , 电话号码：" + phoneNumber;
							LocalContact localContact = new LocalContact();
							localContact.setNickname(nickname);
							localContact.setPhone(phoneNumber);
							localContactArrayList.add(localContact);
						}
					} while (phones.moveToNext());
				}
				// Each per-contact cursor is closed before moving to the next contact, so only two
				// cursors are ever open at once.
				if (phones != null) {
					phones.close();
				}
				i++;
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return localContactArrayList;
	}
}
