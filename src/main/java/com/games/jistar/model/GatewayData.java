/*
 * Immutable row for one deposit gateway. GatewayAdapter copies name, pg_reserve_key and
 * app_pg_name into DepositActivity when the row is chosen; id and icon are stored but have no
 * getters.
 */
package com.games.jistar.model;

public class GatewayData {
    private final int id;
    private final String icon;
    private final String name;
    private final String pg_reserve_key;
    private final String app_pg_name;

    public GatewayData(int id, String icon, String name, String pg_reserve_key, String app_pg_name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.pg_reserve_key = pg_reserve_key;
        this.app_pg_name = app_pg_name;
    }

    public String getName() {
        return name;
    }

    public String getPg_reserve_key() {
        return pg_reserve_key;
    }

    public String getApp_pg_name() {
        return app_pg_name;
    }
}
