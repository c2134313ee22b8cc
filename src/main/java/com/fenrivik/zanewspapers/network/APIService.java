package com.fenrivik.zanewspapers.network;

import com.fenrivik.zanewspapers.Model.opengraph.SiteOpenGraph;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** Calls to the content server, relative to the base_url string resource. */
public interface APIService {
    /** url is the site URL encoded with Utitlites.EncryptionString2 (URL-safe Base64). */
    @GET("api/OpenGraph/{url}")
    Call<SiteOpenGraph> getSiteOpenGraph(@Path("url") String url);
}
