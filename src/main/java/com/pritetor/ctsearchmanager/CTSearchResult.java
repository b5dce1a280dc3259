package com.pritetor.ctsearchmanager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One catalog record as CTCatalogServices reads it. It travels between screens as Gson JSON.
 */
public class CTSearchResult {
    public String title;
    public String recordId;
    public String author;
    public String material;
    public String publisher;
    public String location;
    public String callNumber;
    public String coverImage;
    public String reserveId;
    public String link;
    public String isbn;
    public String upc;
    public String edition;
    // performRequest adds to this list, so it starts empty rather than null.
    public List<JSONObject> volumes = new ArrayList<>();
    public boolean isDigital;
    public boolean isRequestable;
}
