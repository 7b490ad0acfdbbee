package com.selrivia.proxyfreevpn.data;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.selrivia.proxyfreevpn.R;
import com.selrivia.proxyfreevpn.model.CountryServer;
import com.selrivia.proxyfreevpn.model.ServerItem;

/**
 * The app's stored values. They live in Hawk (initialised by MainModule), so every KeyStorage
 * sees the same values.
 */
public class KeyStorage {
    /**
     * These are the stored names. Renaming one loses the value saved under the old name.
     */
    private static final String COUNT_SECONDS = "count_seconds";
    private static final String NEED_SHOW_RATE = "need_show_rate";
    private static final String PROXY_ID = "proxy_id";
    private static final String COUNTRY_SERVER = "country_server";
    private static final String SERVER_ITEM = "server_item";

    private final Context context;

    public KeyStorage(Context context) {
        this.context = context;
    }

    /**
     * The VPN time left, in seconds.
     */
    public long getCountSeconds() {
        // 0 when never set, meaning no time left.
        return Hawk.get(COUNT_SECONDS, 0L);
    }

    public void setCountSeconds(long countSeconds) {
        Hawk.put(COUNT_SECONDS, countSeconds);
    }

    public boolean isNeedShowRate() {
        // True until set otherwise, so a fresh install asks for a rating.
        return Hawk.get(NEED_SHOW_RATE, true);
    }

    public void setNeedShowRate(boolean needShowRate) {
        Hawk.put(NEED_SHOW_RATE, needShowRate);
    }

    /**
     * The id of the last proxy the server gave, so that it can hand out the next one.
     */
    public String getProxyId() {
        return Hawk.get(PROXY_ID, "");
    }

    public void setProxyId(String proxyId) {
        Hawk.put(PROXY_ID, proxyId);
    }

    public CountryServer getCountryServer() {
        // null until a country has been chosen.
        return Hawk.get(COUNTRY_SERVER);
    }

    public void setCountryServer(CountryServer countryServer) {
        Hawk.put(COUNTRY_SERVER, countryServer);
    }

    /**
     * null means the whole country is selected.
     */
    public ServerItem getServerItem() {
        return Hawk.get(SERVER_ITEM);
    }

    /**
     * null deletes the entry, so later reads, even through a new KeyStorage, give null.
     */
    public void setServerItem(ServerItem serverItem) {
        if (serverItem == null) {
            Hawk.delete(SERVER_ITEM);
        } else {
            Hawk.put(SERVER_ITEM, serverItem);
        }
    }

    /**
     * The proxy server's base URL, a setting in the resources.
     */
    public String getServerUrl() {
        return context.getString(R.string.server_url);
    }
}
