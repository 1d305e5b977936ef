/*
 * Holds one user's profile and device identifiers, and stores part of them in the shared IMJIni
 * key-value store under keys prefixed with slotId, which findSlot picks from "SLOT0" to "SLOT9".
 * The caller sets slotId, then Save writes the record, Load restores it, updateScore rewrites only
 * the score and sign-on time, and logout clears the id keys. loadSlotList builds a partial record
 * for each used slot. slotId must be set before any instance method touches storage, since each
 * key is built from it.
 */
package com.selrabex.imjyinid.bean;

import android.graphics.Bitmap;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.IMJConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TUserInfo
  implements Cloneable, Serializable
{
    private String account;
    public boolean bcurrent = false;
    private String compid;
    private String email;
    /**
     * Stored under the "userid" key, and read and written by both getEncryptUid and getEncrypt_id.
     */
    private String encrypt_id;
    private String groupid;
    public String iccid;
    public String imei;
    public String imsi;
    private String lastSignOn;
    private String loginType;
    public String market;
    private String phone;
    private int score;
    private String seatid;
    public String slotId;
    private String spotid;
    private String token;
    private String uid;
    private String uname;
    public boolean used;
    private String user_date;
    private String user_flag;
    private int user_level;
    private String user_lic;
    /**
     * Save does not store this bitmap; Load decodes it again from the file path in user_photourl.
     */
    private Bitmap user_photo;
    private String user_photourl;
    private String user_role;
    private String user_step;

  public String getCompid()
  {
    // An empty compid falls back to IMJConfig.zone, so after logout or after loading an unused
    // slot callers get that value instead of a blank.
    if (IMJString.isEmpty(this.compid))
      return IMJConfig.zone;
    return this.compid;
  }

  public void setCompid(String compid)
  {
    this.compid = compid;
  }

  public String getLoginType()
  {
    return this.loginType;
  }

  public void setLoginType(String loginType)
  {
    this.loginType = loginType;
  }

  public String getUid()
  {
    if (IMJString.isEmpty(this.uid))
      return IMJConfig.zone;
    return this.uid;
  }

  public void setUid(String uid)
  {
    this.uid = uid;
  }

  public String getEncryptUid()
  {
    // Unlike getEncrypt_id, which returns the raw field, this turns an empty id into an empty
    // string.
    if (IMJString.isEmpty(this.encrypt_id))
    {
      return "";
    }
    return this.encrypt_id;
  }

  public void setEncryptUid(String encryptUid)
  {
    this.encrypt_id = encryptUid;
  }

  public void setAccount(String account)
  {
    this.account = account;
  }

  public String getAccount()
  {
    return this.account;
  }

  public String getToken()
  {
    return this.token;
  }

  public void setToken(String token)
  {
    this.token = token;
  }

  public void setPhone(String phone)
  {
    this.phone = phone;
  }

  public String getPhone()
  {
    return this.phone;
  }

  /**
   * Uses the same field as setUser_lic, so both names read and write one value.
   */
  public void SetIdentity(String identity)
  {
    this.user_lic = identity;
  }

  public String GetIdentity()
  {
    return this.user_lic;
  }

  public void setSpotid(String spotid)
  {
    this.spotid = spotid;
  }

  public String getSpotid()
  {
    // An empty spotid returns a fixed placeholder id instead of a blank.
    if (IMJString.isEmpty(this.spotid))
      return "999999";
    return this.spotid;
  }

  public int getScore()
  {
    return this.score;
  }

  public void setScore(int score)
  {
    this.score = score;
  }

  /**
   * Shares user_photourl with getUser_photourl and setUser_photourl.
   */
  public String getPhotoUrl()
  {
    return this.user_photourl;
  }

  public void setPhotoUrl(String photoUrl)
  {
    this.user_photourl = photoUrl;
  }

  public Bitmap getUser_photo()
  {
    return this.user_photo;
  }

  public void setUser_photo(Bitmap user_photo)
  {
    this.user_photo = user_photo;
  }

  public String getUser_date()
  {
    return this.user_date;
  }

  public void setUser_date(String user_date)
  {
    this.user_date = user_date;
  }

  public String getUser_flag()
  {
    return this.user_flag;
  }

  public void setUser_flag(String user_flag)
  {
    this.user_flag = user_flag;
  }

  public int getUser_level()
  {
    return this.user_level;
  }

  public void setUser_level(int user_level)
  {
    this.user_level = user_level;
  }

  public String getUser_step()
  {
    return this.user_step;
  }

  public void setUser_step(String user_step)
  {
    this.user_step = user_step;
  }

  public String getSeatid()
  {
    return this.seatid;
  }

  public void setSeatid(String seatid)
  {
    this.seatid = seatid;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getEmail()
  {
    return this.email;
  }

  public String getSlotId()
  {
    return this.slotId;
  }

  public void setSlotId(String slotId)
  {
    this.slotId = slotId;
  }

  public boolean isUsed()
  {
    return this.used;
  }

  public void setUsed(boolean used)
  {
    this.used = used;
  }

  public String getEncrypt_id()
  {
    return this.encrypt_id;
  }

  public void setEncrypt_id(String encrypt_id)
  {
    this.encrypt_id = encrypt_id;
  }

  public String getImei()
  {
    return this.imei;
  }

  public void setImei(String imei)
  {
    this.imei = imei;
  }

  public String getIccid()
  {
    return this.iccid;
  }

  public void setIccid(String iccid)
  {
    this.iccid = iccid;
  }

  public String getImsi()
  {
    return this.imsi;
  }

  public void setImsi(String imsi)
  {
    this.imsi = imsi;
  }

  public void setUName(String name)
  {
    this.uname = name;
  }

  public String getUName()
  {
    return this.uname;
  }

  public String getUser_lic()
  {
    return this.user_lic;
  }

  public void setUser_lic(String user_lic)
  {
    this.user_lic = user_lic;
  }

  public String getUser_photourl()
  {
    return this.user_photourl;
  }

  public void setUser_photourl(String user_photourl)
  {
    this.user_photourl = user_photourl;
  }

  public String getMarket()
  {
    return this.market;
  }

  public void setMarket(String market)
  {
    this.market = market;
  }

  public String getGroupid()
  {
    return this.groupid;
  }

  public void setGroupid(String groupid)
  {
    this.groupid = groupid;
  }

  public String getUser_role()
  {
    return this.user_role;
  }

  public void setUser_role(String user_role)
  {
    this.user_role = user_role;
  }

  public String getLastSignOn()
  {
    return this.lastSignOn;
  }

  public void setLastSignOn(String lastSignOn)
  {
    this.lastSignOn = lastSignOn;
  }

  /**
   * Makes a shallow copy with Object.clone, so the copy and the original share the same Bitmap and
   * String objects.
   */
  public TUserInfo clone()
  {
    TUserInfo info = null;
    try
    {
       info = (TUserInfo)super.clone();
      return info;
    }
    catch (CloneNotSupportedException e)
    {
    }
    return info;
  }

  public void logout()
  {
    String slot = this.slotId;
    // Stops early for a record with no slot or one already logged out, so nothing is written under
    // a key prefix built from an empty slot.
    if ((IMJString.isEmpty(slot)) || (!this.used))
    {
      return;
    }
    // Clears the id fields in memory and in storage; token, compid and the other keys stay
    // stored, but Load clears token and compid for an unused slot.
    this.used = false;
    setUid("");
    setEncryptUid("");
    setCompid("");
    IMJIni ini = IMJIni.getInstance();
    // Blanks both the "uid" key and the "userid" key (which Save fills from encrypt_id), so
    // findSlot no longer matches this user and treats the slot as free.
    ini.setBool(slot + "used", this.used);
    ini.setStr(slot + "userid", "");
    ini.setStr(slot + "uid", "");
    ini.commit();
  }

  /**
   * Writes the stored fields under this slot's keys and commits. The bitmap, device ids, role and
   * level are not written, and a null slotId would make each key start with "null".
   */
  public void Save()
  {
    IMJIni ini = IMJIni.getInstance();
    String slot = this.slotId;
    ini.setBool(slot + "used", this.used);
    ini.setStr(slot + "type", this.loginType);
    ini.setStr(slot + "uid", this.uid);
    ini.setStr(slot + "userid", this.encrypt_id);
    ini.setStr(slot + "compid", this.compid);
    ini.setStr(slot + "phone", this.phone);
    ini.setStr(slot + "account", this.account);
    ini.setStr(slot + "token", this.token);
    ini.setStr(slot + "title", this.uname);
    ini.setStr(slot + "photo", this.user_photourl);
    ini.setInt(slot + "score", this.score);
    ini.setStr(slot + "signon", this.lastSignOn);
    ini.commit();
  }

  /**
   * Reads back what Save wrote; fields that Save skips keep whatever values they already had.
   */
  public void Load()
  {
    IMJIni ini = IMJIni.getInstance();
    String slot = this.slotId;
    this.used = ini.getBool(slot + "used");
    this.loginType = ini.getString(slot + "type", "");
    this.uid = ini.getString(slot + "uid", "");
    this.encrypt_id = ini.getString(slot + "userid", "");
    this.compid = ini.getString(slot + "compid", "");
    this.phone = ini.getString(slot + "phone", "");
    this.account = ini.getString(slot + "account", "");
    this.token = ini.getString(slot + "token", "");
    this.uname = ini.getString(slot + "title", "");
    this.score = ini.getInt(slot + "score", 0);
    this.lastSignOn = ini.getString(slot + "signon", "");
    this.user_photourl = ini.getString(slot + "photo", "");
    // For a used slot the photo is decoded from the stored path. For an unused slot the identity
    // and token fields are blanked, so getUid and getCompid return IMJConfig.zone.
    if (this.used)
    {
      if (!IMJString.isEmpty(this.user_photourl))
        this.user_photo = IMJBitmap.loadBmpFromFile(this.user_photourl);
    }
    else
    {
      setUid("");
      setEncryptUid("");
      setCompid("");
      setToken("");
    }
  }

  /**
   * Saves only score and lastSignOn and leaves the rest of the slot as it is; use it after Save
   * has already written the slot.
   */
  public void updateScore()
  {
    IMJIni ini = IMJIni.getInstance();
    String slot = this.slotId;
    ini.setInt(slot + "score", this.score);
    ini.setStr(slot + "signon", this.lastSignOn);
    ini.commit();
  }

  /**
   * Scans the slots in order and returns the first one that is either unused or holds this uid.
   * For example, if SLOT0 has uid "a", SLOT1 is unused and SLOT2 has uid "b", then findSlot("b")
   * returns SLOT1, because the free slot comes first.
   */
  public static String findSlot(String uid)
  {
    IMJIni ini = IMJIni.getInstance();
    TUserInfo info = null;
    int i = 0;
    while (true)
    {
      // All ten slots are used by other users, so SLOT0 is returned and a later Save there
      // overwrites that record.
      if (i >= 10)
        return "SLOT0";
      String slot = "SLOT" + i;
      info = new TUserInfo();
      info.slotId = slot;
      info.used = ini.getBool(slot + "used", false);
      info.uid = ini.getString(slot + "uid", "");
      if (!info.used)
        return slot;
      // An empty uid never matches, so it always gets the first free slot, or SLOT0 if none is
      // free.
      if ((!IMJString.isEmpty(uid)) && (uid.equals(info.uid)))
        return slot;
      i++;
    }
  }

  /**
   * Builds one partial record for each used slot, from SLOT0 up to SLOT9.
   */
  public static List<TUserInfo> loadSlotList()
  {
    ArrayList<TUserInfo> list = new ArrayList<TUserInfo>();
    IMJIni ini = IMJIni.getInstance();
    for (int i = 0; ; i++)
    {
      if (i >= 10)
        return list;
      String slot = "SLOT" + i;
      TUserInfo info = new TUserInfo();
      // Unused slots are skipped, so the list can be empty and a list index need not match the
      // slot number.
      info.used = ini.getBool(slot + "used");
      if (info.used)
      {
        info.slotId = slot;
        info.uid = ini.getString(slot + "uid", "");
        info.encrypt_id = ini.getString(slot + "userid", "");
        // Only identity and display fields are read; token, compid, score and the bitmap are left
        // unset, so call Load on an entry before using it as the current user.
        info.uname = ini.getString(slot + "title");
        info.account = ini.getString(slot + "account");
        info.user_photourl = ini.getString(slot + "photo");
        list.add(info);
      }
    }
  }
}
