package com.fenrivik.zanewspapers.Model.opengraph;

/** Reply of api/OpenGraph: the site's icon URL and description. */
public class SiteOpenGraph {
    public String iconURL;
    public String description;
}
