/*
 * Realm-stored session record keyed by a string id. It holds start, end, creation and update
 * dates, a duration, mode, lectionary, scripture, user id, reading date and moment, and an upload
 * flag. cloneData gives a detached copy, and clearAll hands the whole class to RealmManager for
 * clearing. The two translate methods turn the stored English lectionary and scripture names into
 * localized strings through ChangeLanguageHelper.
 */
package com.ixletix.shared.realm;

import com.ixletix.R;
import com.ixletix.shared.utilities.ChangeLanguageHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class Mindfulnesses extends RealmObject{
    /**
     * False for a newly built instance until setHasUploaded(true) is called.
     */
    private boolean hasUploaded;
    private String mode;
    private Date start_time;
    private Date end_time;
    private Date created_at;
    private Date updated_at;
    /**
     * Primary key, so ids must be unique across stored records.
     */
    @PrimaryKey
    private String id;
    private String lectionary;
    private String scripture;
    private long duration;
    private String userId;
    private String reading_moment;
    private String reading_date;

    public Mindfulnesses(){
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHasUploaded() {
        return hasUploaded;
    }

    public void setHasUploaded(boolean hasUploaded) {
        this.hasUploaded = hasUploaded;
    }

    public Date getStart_time() {
        return start_time;
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public String getLectionary() {
        return lectionary;
    }

    public void setLectionary(String lectionary) {
        this.lectionary = lectionary;
    }

    public String getScripture() {
        return scripture;
    }

    public void setScripture(String scripture) {
        this.scripture = scripture;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReading_moment() {
        return reading_moment;
    }

    public void setReading_moment(String reading_moment) {
        this.reading_moment = reading_moment;
    }

    public String getReading_date() {
        return reading_date;
    }

    public void setReading_date(String reading_date) {
        this.reading_date = reading_date;
    }

    /**
     * Copies all thirteen fields into a new unmanaged instance. The Date objects the getters
     * return are set directly and are not duplicated, so with an unmanaged source both objects
     * share the same Date instances.
     */
    public Mindfulnesses cloneData() {
        Mindfulnesses item = new Mindfulnesses();
        item.setHasUploaded(isHasUploaded());
        item.setStart_time(getStart_time());
        item.setEnd_time(getEnd_time());
        item.setMode(getMode());
        item.setCreated_at(getCreated_at());
        item.setUpdated_at(getUpdated_at());
        item.setId(getId());
        item.setLectionary(getLectionary());
        item.setScripture(getScripture());
        item.setDuration(getDuration());
        item.setUserId(getUserId());
        item.setReading_moment(getReading_moment());
        item.setReading_date(getReading_date());
        return item;
    }

    /**
     * Static, so it acts on no particular record: it passes the Mindfulnesses class to
     * RealmManager.clearTable.
     */
    public static void clearAll() {
        RealmManager.getInstance().clearTable(Mindfulnesses.class);
    }

    /**
     * Matches the stored lectionary case-sensitively against four English names and returns the
     * localized string for the match. Any other value, such as "standard" in lower case, falls
     * through to Common_showAllData. A Java String switch calls hashCode on its value, so a null
     * lectionary throws NullPointerException.
     */
    public String translateLectionary() {
        switch (lectionary) {
            case "Standard":
                return ChangeLanguageHelper.getStringById(R.string.Rosary_standard);
            case "Contemplative":
                return ChangeLanguageHelper.getStringById(R.string.Rosary_contemplative);
            case "Thematic":
                return ChangeLanguageHelper.getStringById(R.string.Rosary_thematic);
            case "Pandemic":
                return ChangeLanguageHelper.getStringById(R.string.Rosary_pandemic);
            default:
                return ChangeLanguageHelper.getStringById(R.string.Common_showAllData);
        }
    }

    /**
     * Maps three mystery names to their localized strings. Every other value, including "Joyful
     * Mysteries" and an empty string, returns Pray_joyfulMysteries. A null scripture throws
     * NullPointerException from the switch.
     */
    public String translateScripture() {
        switch (scripture) {
            case "Luminous Mysteries":
                return ChangeLanguageHelper.getStringById(R.string.Pray_luminousMysteries);
            case "Sorrowful Mysteries":
                return ChangeLanguageHelper.getStringById(R.string.Pray_sorrowfulMysteries);
            case "Glorious Mysteries":
                return ChangeLanguageHelper.getStringById(R.string.Pray_gloriousMysteries);
            default:
                return ChangeLanguageHelper.getStringById(R.string.Pray_joyfulMysteries);
        }
    }
}
