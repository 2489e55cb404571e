/*
 * Holds one entry of a day's event list, built in one of two ways. A time header comes from the
 * two-argument constructor. An event is built empty and filled through the setters from an events
 * query. The list code reads type first, since that decides which of the other fields mean
 * anything.
 */
package com.rallelin.alcon.model;

/**
 * One entry of a day's list: a time header (type 0) or an event row (type 1)
 */
public class EventDataItems {

    /**
     * Has a setter, so an entry can change kind after creation; nothing here checks that the value
     * is 0 or 1.
     */
    private int type;
    /**
     * Only the constructor sets it, so event entries built empty keep it at 0.
     */
    private long headerTime;
    /**
     * Each string stays null until its setter runs.
     */
    private String eventId, mainEventId, eventName, locationName, filterTags, tagNames;
    /**
     * Milliseconds, as in the events table; unset values stay 0.
     */
    private long startTime, endTime, postTime, category, updatedTime;
    /**
     * For attendStatus, 0 means the delegate attends, as in the events table.
     */
    private int attendStatus, eventStatus, freeStatus, serverRequested;

    public EventDataItems() {
    }

    /**
     * Only type and the header's time are set; every event field keeps its default.
     */
    public EventDataItems(int type, long headerTime) {
        this.type = type;
        this.headerTime = headerTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getHeaderTime() {
        return headerTime;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getMainEventId() {
        return mainEventId;
    }

    public void setMainEventId(String mainEventId) {
        this.mainEventId = mainEventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public int getAttendStatus() {
        return attendStatus;
    }

    public void setAttendStatus(int attendStatus) {
        this.attendStatus = attendStatus;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setFreeStatus(int freeStatus) {
        this.freeStatus = freeStatus;
    }

    public int getServerRequested() {
        return serverRequested;
    }

    public String getFilterTags() {
        return filterTags;
    }

    public void setFilterTags(String filterTags) {
        this.filterTags = filterTags;
    }

    public String getTagNames() {
        return tagNames;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }
}
