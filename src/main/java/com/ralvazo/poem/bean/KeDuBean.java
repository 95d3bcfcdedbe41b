/*
 * Models a downloadable audio or video item that can cross Android component boundaries as a
 * Parcelable. The fileUrl and samplefileUrl fields identify which entry of fileList or
 * samplefileList is meant. The helper methods search that list for a FileBean whose uuid ends with
 * the identifier. From the match they derive a local file name with an .mp3 or .mp4 suffix, a
 * download address on URL.ImageHost or a templated resource URL, and local paths through FileUtil.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ralvazo.poem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseBean;
import com.ralvazo.poem.utils.FileUtil;

import java.util.List;

public class KeDuBean extends BaseBean implements Parcelable {

    private int id;
    private String title;
    private String time;
    private UserBean upAuthor;
    private String author;
    private int mins;
    private int downloadCount;
    private String fileUrl;
    private String content;
    private String contentWithTime;
    private List<FileBean> fileList;

    /**
     * Identifier for the sample file, matched against samplefileList the same way fileUrl is
     * matched against fileList.
     */
    private String samplefileUrl;

    public String getSamplefileUrl() {
        return samplefileUrl;
    }

    public void setSamplefileUrl(String samplefileUrl) {
        this.samplefileUrl = samplefileUrl;
    }

    public List<FileBean> getSamplefileList() {
        return samplefileList;
    }

    public void setSamplefileList(List<FileBean> samplefileList) {
        this.samplefileList = samplefileList;
    }

    private List<FileBean> samplefileList;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public UserBean getUpAuthor() {
        return upAuthor;
    }

    public void setUpAuthor(UserBean upAuthor) {
        this.upAuthor = upAuthor;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getMins() {
        return mins;
    }

    public void setMins(int mins) {
        this.mins = mins;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentWithTime() {
        return contentWithTime;
    }

    public void setContentWithTime(String contentWithTime) {
        this.contentWithTime = contentWithTime;
    }

    public List<FileBean> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileBean> fileList) {
        this.fileList = fileList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one.
        // Adding or moving a field here without the same change there shifts every later value.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeParcelable(this.upAuthor, flags);
        dest.writeString(this.author);
        dest.writeInt(this.mins);
        dest.writeInt(this.downloadCount);
        dest.writeString(this.fileUrl);
        dest.writeString(this.content);
        dest.writeString(this.contentWithTime);
        dest.writeTypedList(this.fileList);
        dest.writeString(this.samplefileUrl);
        dest.writeTypedList(this.samplefileList);
    }

    public KeDuBean() {
    }

    /**
     * Returns a name for the first entry whose uuid ends with fileUrl and whose path contains
     * "mp3" or "mp4", checked in that order. For fileUrl "abc" and an entry with uuid "x-abc" and
     * path "/f/a.mp3", the result is "abc.mp3". A matching entry with neither text in its path is
     * skipped and the loop goes on. With no match, or with an empty or null list, the result is
     * null.
     */
    public String getFileName(){
        if (fileList != null && fileList.size() > 0){
            for (FileBean fb:fileList){
                if (fb.getUuid().endsWith(fileUrl)){
                    if (fb.getPath().contains("mp3")){
                        return fileUrl + ".mp3";
                    }else if (fb.getPath().contains("mp4")){
                        return fileUrl + ".mp4";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getFileName, but over samplefileList with samplefileUrl as the suffix to
     * match.
     */
    public String getSimpleFileName(){
        if (samplefileList != null && samplefileList.size() > 0){
            for (FileBean fb:samplefileList){
                if (fb.getUuid().endsWith(samplefileUrl)){
                    if (fb.getPath().contains("mp3")){
                        return samplefileUrl + ".mp3";
                    }else if (fb.getPath().contains("mp4")){
                        return samplefileUrl + ".mp4";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passes getFileName's result straight to FileUtil, so the answer for a null name depends on
     * FileUtil.isFileExist.
     */
    public boolean hasLocalFile(){
        return FileUtil.isFileExist(getFileName());
    }

    public boolean hasSimpleLocalFile(){
        return FileUtil.isFileExist(getSimpleFileName());
    }

    /**
     * Uses only the uuid suffix test, not the path, so it can return an address for an entry that
     * getFileName skips. The address is URL.ImageHost joined directly with the entry's url.
     */
    public String getDownloadUrl(){
        if (fileList != null && fileList.size() > 0){
            for (FileBean fb:fileList){
                if (fb.getUuid().endsWith(fileUrl)){
                    return URL.ImageHost + fb.getUrl();
                }
            }
        }
        return null;
    }

    public String getDownloadUrlById(){
        if (fileList != null && fileList.size() > 0){
            for (FileBean fb:fileList){
                if (fb.getUuid().endsWith(fileUrl)){
                    // Fills URL.getResourcesByModuleAndTheme with the literal "6", this item's id,
                    // the logged-in user's id and the matched file's id, in that order. It needs a
                    // logged-in user from Applicationc.
                    return String.format(URL.getResourcesByModuleAndTheme, "6", "" + id, "" + Applicationc.getInstance().getLoginUser().getId(), "" + fb.getId());
                }
            }
        }
        return null;
    }

    public String getSimpleDownloadUrl(){
        if (samplefileList != null && samplefileList.size() > 0){
            for (FileBean fb:samplefileList){
                if (fb.getUuid().endsWith(samplefileUrl)){
                    return URL.ImageHost + fb.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * This method and getRealDirectory forward getFileName's possibly null result to FileUtil; the
     * sample variants do the same with getSimpleFileName.
     */
    public String getDownloadDirectory(){
        return FileUtil.getRealName(getFileName());
    }

    public String getSimpleDownloadDirectory(){
        return FileUtil.getRealName(getSimpleFileName());
    }

    public String getRealDirectory(){
        return FileUtil.getLocalFile(getFileName());
    }

    public String getSimpleRealDirectory(){
        return FileUtil.getLocalFile(getSimpleFileName());
    }

    protected KeDuBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.time = in.readString();
        // Reading the nested user needs UserBean's class loader so its CREATOR can be found.
        this.upAuthor = in.readParcelable(UserBean.class.getClassLoader());
        this.author = in.readString();
        this.mins = in.readInt();
        this.downloadCount = in.readInt();
        this.fileUrl = in.readString();
        this.content = in.readString();
        this.contentWithTime = in.readString();
        // createTypedArrayList pairs with writeTypedList and rebuilds each FileBean through
        // FileBean.CREATOR.
        this.fileList = in.createTypedArrayList(FileBean.CREATOR);
        this.samplefileUrl = in.readString();
        this.samplefileList = in.createTypedArrayList(FileBean.CREATOR);
    }

    public static final Parcelable.Creator<KeDuBean> CREATOR = new Parcelable.Creator<KeDuBean>() {
        @Override
        public KeDuBean createFromParcel(Parcel source) {
            return new KeDuBean(source);
        }

        @Override
        public KeDuBean[] newArray(int size) {
            return new KeDuBean[size];
        }
    };
}
