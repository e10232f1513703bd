/*
 * Keeps one device contact, found by a fixed display name, holding the latest phone number it is
 * given. contactsLogic drives the flow. It stops unless a test query of the phone table returns a
 * cursor. Otherwise it reads the number currently stored under that name, then inserts a new
 * contact when none is found, or updates the number when it differs. All access goes through the
 * application's content resolver, reached through a shared instance created on first use.
 */
package com.evrinix.familydoctor.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.utils.log.LogUtils;

public class ContactsUtils {

    /**
     * Public and assignable; getInstance creates it once under the class lock, but the public
     * constructor still allows separate instances.
     */
    public static ContactsUtils contactsUtils;
    private Context context;

    public ContactsUtils(){
        context = FamilyDoctorApplication.getApp();
    }

    public static synchronized ContactsUtils getInstance(){
        if(contactsUtils == null){
            contactsUtils = new ContactsUtils();
        }
        return contactsUtils;
    }

    /**
     * 联系人逻辑
     */
    public void contactsLogic(String newPhoneNum){
        // Permission is judged by whether a test query returns a cursor, not by a permission
        // check.
        if(!checkPermission())return;
        //此时可以添加，以下是逻辑
        //先查看数据库是否有该联系人，1：如果有————>设置手机号码，2:;如果没有————>添加联系人，设置手机号码
        String curPhoneNum = readContacts();
        // An empty result leads to adding the contact, whether it came from no match or from a
        // failed query.
        if(StringUtils.isEmpty(curPhoneNum)){
            addContacts("1诊健康顾问",newPhoneNum);
        }else{
           // newPhoneNum must not be null here; an equal number, compared as exact text, skips the
           // write.
           if(newPhoneNum.equals(curPhoneNum))return;
            updateContacts(newPhoneNum);
        }
    }

    /**
     * 检查是否有读取联系人权限
     */
    public boolean checkPermission(){
        // Returns false when the query fails or yields no cursor.
        boolean isCheck = false;
        Cursor cursor = null;
        String[] projections = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            cursor = localContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, null, null, null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Any cursor, even an empty one, counts as granted; it is closed at once because only its
        // existence matters.
        if (cursor == null) {
            LogUtils.e("Contacts", "cursor==null");
        } else {
            isCheck = true;
            cursor.close();
        }
        return isCheck;
    }

    /**
     * 添加联系人
     * @param num
     */
    public void addContacts(String name,String num){
        ContentResolver resolver= context.getContentResolver();
        ContentValues values=new ContentValues();
        // Inserts an empty raw contact first to get its id; the name and number rows are then
        // linked to it through raw_contact_id.
        long contact_id= ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));

        //添加姓名
        values.put("raw_contact_id", contact_id);
        // The name row stores the given name in data1 under the structured-name MIME type.
        values.put(ContactsContract.Data.MIMETYPE,
                "vnd.android.cursor.item/name");
        values.put("data1",
                name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);

        //添加号码
        values.clear();
        // values was cleared just above, so the phone row carries only the fields set from here
        // on.
        values.put("raw_contact_id", contact_id);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
        // data2 is the phone type column, and 3 is Phone.TYPE_WORK, the same type updateContacts
        // writes.
        values.put("data2", 3);
        values.put("data1",
                num);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * 读取联系人
     */
    public String readContacts() {
        String contact="";
        String[] projections={
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        //查询
        Cursor cursor=null;
        try {
            ContentResolver resolver= FamilyDoctorApplication.getApp().getContentResolver();
             // The selection puts the fixed name in as a literal, so only rows with exactly that
             // display name match.
             cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+" = '"+"1诊健康顾问"+"'",null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(cursor==null){
            LogUtils.e("Contacts", "cursor==null");
        }else{
            // When several rows match, each overwrites contact, so the last row's number is
            // returned; with no match the result stays empty.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String contact2 = cursor.getString(nameFieldColumnIndex);
                int rawContactsId=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                cursor.getString(rawContactsId);
                //得到手机号码
                int pId=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                contact=cursor.getString(pId);
                LogUtils.e("Contacts", "phoneNum"+contact+"----"+contact2+" .... "+nameFieldColumnIndex);
            }
            cursor.close();
        }
        return contact;
    }

    /**
     * 更新联系人
     */
    public void updateContacts(String newPhoneNum){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, newPhoneNum);//更新值
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        // Sets the number and work type on every phone-type data row whose display name is the
        // fixed name; rs is the count of changed rows, so 0 means nothing matched.
        int rs = resolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.CommonDataKinds.Phone.MIMETYPE+"=? and "+ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+"=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,

                        "1诊健康顾问" });
        LogUtils.e("ContactsUtils","rs:"+rs);
    }
}
