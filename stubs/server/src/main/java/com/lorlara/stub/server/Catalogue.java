// Replacement backend for the app (the real server can't be had): fixed catalogues read from catalogue.json
package com.lorlara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The fixed data the app needs: gifts, tags, backgrounds, boxes, levels, services, config, seed. */
final class Catalogue {
    static final class GiftDef {
        String id;
        String name;
        long price;
        String image;
        String gif;
        String is_free = "0";
        String is_week = "0";
        String is_normal = "1";
    }

    static final class LevelDef {
        int level;
        long exp;
        String name;
        String image;
    }

    static final class BoxDef {
        String id;
        long diamond;
        int count;
        String title;
        String sort;
    }

    static final class JackpotDef {
        int id;
        String gift_id;
        int probability;
        int is_super;
        int is_full_push;
    }

    static final class GoodsDef {
        int id;
        int category_id;
        String name;
        String pic;
        String icon;
        String brief;
        int sort;
    }

    static final class GroupDef {
        int id;
        String name;
        String pic;
        String brief;
        int sort;
    }

    static final class SpecDef {
        int id;
        int goods_id;
        String name;
        String pic;
        int sort;
    }

    static final class ProfitDef {
        int id;
        int goods_id;
        String name;
        String pic;
        String price;
    }

    static final class FamilyLevelDef {
        int level;
        long exp;
        int water_hall;
        int population;
        String name;
        String image;
    }

    static final class RechargeDef {
        String id;
        String money;
        String diamond;
        String gold;
    }

    final JsonObject root;
    final Map<String, GiftDef> gifts = new LinkedHashMap<>();
    final Map<String, List<LevelDef>> levels = new LinkedHashMap<>();
    final List<BoxDef> boxes;
    final Map<String, List<JackpotDef>> jackpots = new LinkedHashMap<>();
    final List<GroupDef> groups;
    final List<GoodsDef> goods;
    final List<SpecDef> specs;
    final List<ProfitDef> profits;
    final List<FamilyLevelDef> familyLevels;
    final List<RechargeDef> recharge;
    final String created;

    Catalogue() throws IOException {
        try (InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue.json missing from the class path");
            }
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        created = root.get("created_at").getAsString();
        for (GiftDef g : list("gifts", GiftDef[].class)) {
            gifts.put(g.id, g);
        }
        JsonObject lv = root.getAsJsonObject("levels");
        for (String kind : lv.keySet()) {
            levels.put(kind, Arrays.asList(Json.read(lv.get(kind), LevelDef[].class)));
        }
        JsonObject box = root.getAsJsonObject("box");
        boxes = Arrays.asList(Json.read(box.get("config"), BoxDef[].class));
        JsonObject jp = box.getAsJsonObject("jackpot");
        for (String type : jp.keySet()) {
            jackpots.put(type, Arrays.asList(Json.read(jp.get(type), JackpotDef[].class)));
        }
        JsonObject svc = root.getAsJsonObject("services");
        groups = Arrays.asList(Json.read(svc.get("groups"), GroupDef[].class));
        goods = Arrays.asList(Json.read(svc.get("goods"), GoodsDef[].class));
        specs = Arrays.asList(Json.read(svc.get("specs"), SpecDef[].class));
        profits = Arrays.asList(Json.read(svc.get("profits"), ProfitDef[].class));
        familyLevels = list("family_levels", FamilyLevelDef[].class);
        recharge = list("recharge_options", RechargeDef[].class);
    }

    private <T> List<T> list(String key, Class<T[]> type) {
        return new ArrayList<>(Arrays.asList(Json.read(root.get(key), type)));
    }

    JsonElement get(String key) {
        return root.get(key);
    }

    JsonObject obj(String key) {
        return root.getAsJsonObject(key);
    }

    JsonArray array(String key) {
        return root.getAsJsonArray(key);
    }

    long number(String objKey, String key) {
        return root.getAsJsonObject(objKey).get(key).getAsLong();
    }

    /** The level reached with this total in a table ("charm", "wealth", "user"). */
    LevelDef level(String kind, long total) {
        List<LevelDef> table = levels.get(kind);
        LevelDef best = table.get(0);
        for (LevelDef d : table) {
            if (total >= d.exp) {
                best = d;
            }
        }
        return best;
    }

    /** The next level's definition, or null at the top. */
    LevelDef nextLevel(String kind, long total) {
        for (LevelDef d : levels.get(kind)) {
            if (total < d.exp) {
                return d;
            }
        }
        return null;
    }

    FamilyLevelDef familyLevel(long exp) {
        FamilyLevelDef best = familyLevels.get(0);
        for (FamilyLevelDef d : familyLevels) {
            if (exp >= d.exp) {
                best = d;
            }
        }
        return best;
    }

    FamilyLevelDef nextFamilyLevel(long exp) {
        for (FamilyLevelDef d : familyLevels) {
            if (exp < d.exp) {
                return d;
            }
        }
        return null;
    }

    GoodsDef goods(int id) {
        for (GoodsDef g : goods) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    SpecDef spec(int id) {
        for (SpecDef s : specs) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    ProfitDef profit(int id) {
        for (ProfitDef p : profits) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    BoxDef box(String id) {
        for (BoxDef b : boxes) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }
}
