// Replacement backend for the app (the real server can't be had): mine tab: codes, fans, levels, gift wall, family, earnings, withdraw, recharge
package com.lorlara.stub.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lorlara.stub.server.Json.obj;
import static com.lorlara.stub.server.Json.s;

final class MineHandlers {
    private MineHandlers() {
    }

    static void register(StubServer sv) {
        Store st = sv.store;

        // ---- display codes ----

        sv.post("/api/user/getCodeListByUser", r -> {
            Store.User me = r.me();
            List<Object> out = new ArrayList<>();
            for (Store.Code c : me.codes) {
                out.add(obj("code", s(c.code), "id", s(c.id), "is_use", c.id == me.codeId ? 1 : 0,
                        "is_vip", c.vip ? "1" : "0", "uid", s(me.id)));
            }
            return obj("code", out);
        });

        sv.post("/api/user/giveAwayRoomCode", r -> {
            Store.User me = r.me();
            String codeText = r.need("code_id", "请选择要赠送的靓号");
            Store.Code code = null;
            for (Store.Code c : me.codes) {
                if (s(c.code).equals(codeText) || s(c.id).equals(codeText) && code == null) {
                    code = c;
                }
            }
            if (code == null) {
                throw new StubServer.ApiError(400, "该靓号不属于你");
            }
            if (me.codes.size() < 2) {
                throw new StubServer.ApiError(400, "至少需要保留一个靓号");
            }
            Store.User to = st.userByIdOrCode(r.need("recipient_id", "请输入对方ID"));
            if (to == null) {
                throw new StubServer.ApiError(404, "对方用户不存在");
            }
            if (to.id == me.id) {
                throw new StubServer.ApiError(400, "不能赠送给自己");
            }
            String phone = r.need("phone", "请输入手机号");
            if (!phone.equals(me.phone)) {
                throw new StubServer.ApiError(400, "请使用本账号绑定的手机号");
            }
            st.checkSms(phone, r.need("code", "请输入验证码"));
            me.codes.remove(code);
            if (me.codeId == code.id) {
                me.codeId = me.codes.get(0).id;
            }
            code.uid = to.id;
            to.codes.add(code);
            Store.CodeGift g = new Store.CodeGift();
            g.id = st.next("codegift");
            g.from = me.id;
            g.to = to.id;
            g.codeRowId = code.id;
            g.time = Store.now();
            st.codeGifts.add(g);
            return new StubServer.Reply("赠送成功", null);
        });

        sv.post("/api/user/roomCodeLog", r -> {
            Store.User me = r.me();
            List<Object> out = new ArrayList<>();
            for (int i = st.codeGifts.size() - 1; i >= 0; i--) {
                Store.CodeGift g = st.codeGifts.get(i);
                if (g.from != me.id && g.to != me.id) {
                    continue;
                }
                Store.User to = st.user(g.to);
                Store.Code c = null;
                for (Store.Code x : to.codes) {
                    if (x.id == g.codeRowId) {
                        c = x;
                    }
                }
                long codeValue = c == null ? 100000 + g.codeRowId : c.code;
                long owner = c == null ? g.to : c.uid;
                out.add(obj("add_time", g.time, "code_id", g.codeRowId, "id", g.id, "recipient_id", g.to,
                        "recipient_user", obj("avatar", st.abs(to.avatar), "id", s(to.id), "name", to.name),
                        "room_code", obj("code", codeValue, "id", g.codeRowId, "is_use", 0,
                                "is_vip", c != null && c.vip ? 1 : 0, "uid", owner),
                        "type", g.from == me.id ? 1 : 2, "user_id", g.from));
            }
            return out;
        });

        // ---- fans, levels, gift wall ----

        sv.post("/api/user/fansList", r -> {
            Store.User me = r.me();
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Long, Set<Long>> e : st.follows.entrySet()) {
                if (!e.getValue().contains(me.id)) {
                    continue;
                }
                Store.User u = st.user(e.getKey());
                Store.Room room = st.rooms.get(u.roomWy);
                out.add(obj("age", s(Store.age(u.birthday)), "avatar", st.abs(u.avatar),
                        "charm_level", st.cat.level("charm", u.charm).level, "code", st.intCode(u),
                        "code_id", u.codeId, "id", s(u.id), "name", u.name,
                        "room", obj("id", room.id, "uid", u.id, "wy_room_id", room.wy), "sex", s(u.sex),
                        "wealth_level", st.cat.level("wealth", u.wealth).level));
            }
            return out;
        });

        sv.post("/api/user/getLevelByUser", r -> {
            Store.User me = r.me();
            Map<String, Object> m = UserHandlers.goodsUserInfo(st, me);
            m.remove("history_profit");
            m.remove("order_amount");
            m.remove("user_accompany");
            long exp = st.userExp(me);
            Catalogue.LevelDef d = st.cat.level("user", exp);
            Catalogue.LevelDef n = st.cat.nextLevel("user", exp);
            m.put("api_token", me.apiToken);
            m.put("token", me.imToken);
            m.put("charm", st.levelProgress("charm", me.charm));
            m.put("wealth", st.levelProgress("wealth", me.wealth));
            m.put("level", obj("gap", s(n == null ? 0 : n.exp - exp), "image", st.abs(d.image), "level", d.level,
                    "name", d.name, "percent", n == null ? 100 : (int) ((exp - d.exp) * 100 / Math.max(1, n.exp - d.exp)),
                    "rank", st.rankOf("user", exp), "total", s(exp)));
            return obj("level", m);
        });

        sv.post("/api/user/getGiftByUserId", r -> {
            Store.User u = st.needUser(r.need("user_id", "用户不存在"));
            Map<String, Long> counts = new LinkedHashMap<>();
            for (Store.GiftTx t : st.gifts) {
                if (t.to == u.id) {
                    counts.merge(t.giftId, (long) t.num, Long::sum);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Catalogue.GiftDef g : st.cat.gifts.values()) {
                Long n = counts.get(g.id);
                if (n != null) {
                    out.add(obj("id", g.id, "name", g.name, "image", g.image, "user_id", s(u.id), "gift_num", s(n),
                            "num", s(n), "user_info", null));
                }
            }
            return obj("user", out);
        });

        // ---- family ----

        sv.post("/api/family/create", r -> {
            Store.User me = r.me();
            if (st.family(me.familyId) != null) {
                throw new StubServer.ApiError(400, "你已加入家族，不能再创建");
            }
            String name = r.need("name", "请输入家族名称");
            if (name.length() > 12) {
                throw new StubServer.ApiError(400, "家族名称不能超过12个字");
            }
            for (Store.Family f : st.families.values()) {
                if (f.name.equals(name)) {
                    throw new StubServer.ApiError(400, "家族名称已被使用");
                }
            }
            String image = r.need("image", "请上传家族头像");
            String invite = r.need("code", "请输入邀请码");
            if (st.userByIdOrCode(invite) == null || invite.length() < 6) {
                throw new StubServer.ApiError(400, "邀请码无效");
            }
            Store.Family f = new Store.Family();
            f.id = st.next("family");
            f.name = name;
            f.image = image;
            f.ownerId = me.id;
            f.createdAt = Store.now();
            f.updatedAt = f.createdAt;
            st.families.put(f.id, f);
            st.addMember(f, me, 0);
            return new StubServer.Reply("家族创建成功", null);
        });

        sv.post("/api/family/getFamilyInfo", r -> {
            Store.User me = r.me();
            String id = r.s("family_id");
            Store.Family f = id == null || id.isBlank() ? st.family(me.familyId) : family(st, id);
            if (f == null) {
                return new StubServer.Reply("你还没有加入家族", null);
            }
            Store.Member m = f.members.get(me.id);
            return obj("family", familyData(st, f), "position", m == null ? "-1" : s(m.type));
        });

        sv.post("/api/family/getFamilyMember", r -> {
            Store.User me = r.me();
            String id = r.s("family_id");
            Store.Family f = id == null || id.isBlank() ? st.family(me.familyId) : family(st, id);
            List<Object> out = new ArrayList<>();
            if (f != null) {
                List<Store.Member> list = new ArrayList<>(f.members.values());
                list.sort(Comparator.comparing((Store.Member m) -> m.type).thenComparing(m -> m.joinedAt));
                for (Store.Member m : list) {
                    Store.User u = st.user(m.uid);
                    Store.Room room = st.rooms.get(u.roomWy);
                    out.add(obj("is_online", u.lastRoom != null ? 1 : 0, "type", s(m.type), "user_id", u.id,
                            "user_info", obj("age", s(Store.age(u.birthday)), "avatar", st.abs(u.avatar),
                                    "code", st.intCode(u), "id", s(u.id), "name", u.name,
                                    "room", obj("id", room.id, "uid", u.id, "wy_room_id", room.wy),
                                    "sex", s(u.sex), "sign", u.sign)));
                }
            }
            return obj("member", out);
        });

        sv.post("/api/family/join", r -> {
            Store.User me = r.me();
            Store.Family f = family(st, r.need("family_id", "家族不存在"));
            if (st.family(me.familyId) != null) {
                throw new StubServer.ApiError(400, me.familyId == f.id ? "你已是该家族成员" : "你已加入其他家族");
            }
            if (f.members.size() >= st.cat.familyLevel(st.influence(f, 0)).population) {
                throw new StubServer.ApiError(400, "家族人数已满");
            }
            st.addMember(f, me, 2);
            return new StubServer.Reply("加入家族成功", null);
        });

        sv.post("/api/family/leave", r -> {
            Store.User me = r.me();
            Store.Family f = myFamily(st, me);
            if (f.ownerId == me.id) {
                throw new StubServer.ApiError(400, "族长不能退出家族，请先转让家族");
            }
            removeMember(f, me);
            return new StubServer.Reply("已退出家族", null);
        });

        sv.post("/api/family/getOut", r -> {
            Store.User me = r.me();
            Store.Family f = myFamily(st, me);
            Store.Member mine = f.members.get(me.id);
            Store.User target = st.needUser(r.need("manage_id", "用户不存在"));
            Store.Member other = f.members.get(target.id);
            if (other == null) {
                throw new StubServer.ApiError(400, "该用户不是家族成员");
            }
            if (mine.type > 1 || mine.type >= other.type) {
                throw new StubServer.ApiError(403, "没有权限移出该成员");
            }
            removeMember(f, target);
            return new StubServer.Reply("已移出家族", null);
        });

        sv.post("/api/family/setManage", r -> setType(st, r, 1, "已设为管理"));
        sv.post("/api/family/cancelManage", r -> setType(st, r, 2, "已取消管理"));

        sv.post("/api/family/transfer", r -> {
            Store.User me = r.me();
            Store.Family f = myFamily(st, me);
            if (f.ownerId != me.id) {
                throw new StubServer.ApiError(403, "只有族长可以转让家族");
            }
            // The app asks for the other's ID, which it shows as the display code.
            Store.User target = st.userByIdOrCode(r.need("transfer_id", "请选择转让对象"));
            Store.Member other = target == null ? null : f.members.get(target.id);
            if (other == null || target.id == me.id) {
                throw new StubServer.ApiError(400, "只能转让给家族其他成员");
            }
            st.checkSms(me.phone, r.need("code", "请输入验证码"));
            other.type = 0;
            f.members.get(me.id).type = 2;
            f.ownerId = target.id;
            f.updatedAt = Store.now();
            return new StubServer.Reply("家族已转让", null);
        });

        sv.post("/api/family/updateFamilyInfo", r -> {
            Store.User me = r.me();
            Store.Family f = myFamily(st, me);
            if (f.ownerId != me.id) {
                throw new StubServer.ApiError(403, "只有族长可以修改家族信息");
            }
            String name = r.s("name");
            String image = r.s("image");
            if (name != null && (name.isBlank() || name.trim().length() > 12)) {
                throw new StubServer.ApiError(400, name.isBlank() ? "请输入家族名称" : "家族名称不能超过12个字");
            }
            if (name != null) {
                for (Store.Family o : st.families.values()) {
                    if (o != f && o.name.equals(name.trim())) {
                        throw new StubServer.ApiError(400, "家族名称已被使用");
                    }
                }
            }
            st.checkSms(me.phone, r.need("code", "请输入验证码"));
            if (name != null) {
                f.name = name.trim();
            }
            if (image != null && !image.isBlank()) {
                f.image = image.trim();
            }
            f.updatedAt = Store.now();
            return new StubServer.Reply("修改成功", null);
        });

        sv.post("/api/family/getFamilyLevelDetail", r -> {
            Store.Family f = family(st, r.need("family_id", "家族不存在"));
            long exp = st.influence(f, 0);
            Catalogue.FamilyLevelDef d = st.cat.familyLevel(exp);
            Catalogue.FamilyLevelDef n = st.cat.nextFamilyLevel(exp);
            List<Store.Family> all = new ArrayList<>(st.families.values());
            all.sort(Comparator.comparing((Store.Family x) -> -st.influence(x, 0)).thenComparing(x -> x.id));
            int rank = all.indexOf(f) + 1;
            long above = rank > 1 ? st.influence(all.get(rank - 2), 0) - exp : 0;
            long below = rank < all.size() ? exp - st.influence(all.get(rank), 0) : 0;
            List<Object> explain1 = new ArrayList<>();
            for (Catalogue.FamilyLevelDef x : st.cat.familyLevels) {
                explain1.add(obj("exp", x.exp, "level", x.level, "water_hall", x.water_hall));
            }
            return obj("explain1", explain1, "explain2", st.cat.get("family_growth"),
                    "level", obj("first_gap", above, "influence", s(exp), "last_gap", below, "level", d.level,
                            "next", s(n == null ? d.exp : n.exp),
                            "percent", n == null ? 100 : (int) ((exp - d.exp) * 100 / Math.max(1, n.exp - d.exp)),
                            "rank", rank, "water_hall", d.water_hall));
        });

        sv.post("/api/family/getFamilyWaterGpUid", r -> {
            Store.User me = r.me();
            String id = r.s("family_id");
            Store.Family f = id == null || id.isBlank() ? myFamily(st, me) : family(st, id);
            long from = r.l("start_time", 0);
            long to = r.l("end_time", Long.MAX_VALUE);
            if (to <= 0) {
                to = Long.MAX_VALUE;
            }
            Map<Long, Long> income = new LinkedHashMap<>();
            for (Long uid : f.members.keySet()) {
                income.put(uid, 0L);
            }
            for (Store.GiftTx t : st.gifts) {
                if (t.familyId == f.id && income.containsKey(t.to) && t.time >= from && t.time < to) {
                    income.merge(t.to, t.value, Long::sum);
                }
            }
            List<Long> ids = new ArrayList<>(income.keySet());
            ids.sort(Comparator.comparing((Long uid) -> -income.get(uid)).thenComparing(uid -> uid));
            List<Object> out = new ArrayList<>();
            int limit = Math.max(1, r.i("limit", 15));
            for (Long uid : HomeHandlers.page0(ids, r.i("start", 0), limit)) {
                Store.User u = st.user(uid);
                int in = f.waterHall.contains(uid) ? 1 : 0;
                out.add(obj("InWaterHall", in, "inWaterHall", in, "price", s(income.get(uid)), "uid", u.id,
                        "user_info", obj("age", Store.age(u.birthday), "avatar", st.abs(u.avatar), "code", st.intCode(u),
                                "id", s(u.id), "name", u.name, "sex", u.sex),
                        "wy_room_id", Long.parseLong(u.roomWy)));
            }
            return obj("member", out);
        });

        sv.post("/api/family/setWaterHall", r -> {
            Store.User me = r.me();
            Store.Family f = myFamily(st, me);
            if (f.members.get(me.id).type > 1) {
                throw new StubServer.ApiError(403, "没有权限设置水厅");
            }
            Store.User target = st.needUser(r.need("water_hall_id", "用户不存在"));
            if (!f.members.containsKey(target.id)) {
                throw new StubServer.ApiError(400, "该用户不是家族成员");
            }
            if (f.waterHall.contains(target.id)) {
                throw new StubServer.ApiError(400, "该成员已在水厅");
            }
            if (f.waterHall.size() >= st.cat.familyLevel(st.influence(f, 0)).water_hall) {
                throw new StubServer.ApiError(400, "水厅名额已满，提升家族等级可增加名额");
            }
            f.waterHall.add(target.id);
            return new StubServer.Reply("设置成功", null);
        });

        sv.post("/api/family/cancelWaterHall", r -> {
            Store.User me = r.me();
            Store.Family f = myFamily(st, me);
            if (f.members.get(me.id).type > 1) {
                throw new StubServer.ApiError(403, "没有权限设置水厅");
            }
            Store.User target = st.needUser(r.need("water_hall_id", "用户不存在"));
            if (!f.waterHall.remove(target.id)) {
                throw new StubServer.ApiError(400, "该成员不在水厅");
            }
            return new StubServer.Reply("已取消", null);
        });

        sv.post("/api/family/getFamilyIncome", r -> {
            Store.User me = r.me();
            Store.Family f = myFamily(st, me);
            LocalDate date = FindHandlers.parseDate(r.s("date"));
            LocalDate first = date.isBefore(Store.today()) ? date.minusDays(1) : date;
            LocalDate created = Store.localDate(f.createdAt);
            List<Object> out = new ArrayList<>();
            for (LocalDate d = first; !d.isBefore(created) && out.size() < 10; d = d.minusDays(1)) {
                long from = Store.dayStart(d);
                long v = 0;
                for (Store.GiftTx t : st.gifts) {
                    if (t.familyId == f.id && t.time >= from && t.time < from + 86400L) {
                        v += t.value;
                    }
                }
                out.add(obj("income", s(v), "date", d.format(Store.DATE)));
            }
            return obj("record", out);
        });

        sv.post("/api/family/getFamilyIncomeDetail", r -> {
            Store.User me = r.me();
            Store.Family f = myFamily(st, me);
            LocalDate date = FindHandlers.parseDate(r.s("date"));
            long from = Store.dayStart(date);
            List<Object> out = new ArrayList<>();
            for (int i = st.gifts.size() - 1; i >= 0; i--) {
                Store.GiftTx t = st.gifts.get(i);
                if (t.familyId != f.id || t.time < from || t.time >= from + 86400L) {
                    continue;
                }
                Catalogue.GiftDef g = st.gift(t.giftId);
                out.add(obj("income", s(t.value), "add_time", t.time, "date", date.format(Store.DATE),
                        "num", s(t.num), "gift", obj("id", g.id, "name", g.name, "image", g.image,
                                "user_id", s(t.to), "gift_num", s(t.num), "num", s(t.num), "user_info", null),
                        "receive_user", st.homeUser(st.user(t.to), false), "quantity", s(g.price)));
            }
            return obj("list", out);
        });

        // ---- earnings and withdrawal ----

        sv.post("/api/income/index", r -> {
            Store.User me = r.me();
            long today = Store.dayStart(Store.today());
            return obj("amount", s(me.amount), "today_income", s(st.income(me, today, Long.MAX_VALUE)),
                    "yesterday_income", s(st.income(me, today - 86400L, today)), "total_income", s(st.totalIncome(me)));
        });

        sv.post("/api/income/incomeRecord", r -> {
            Store.User me = r.me();
            List<Object> all = new ArrayList<>();
            for (int i = st.incomes.size() - 1; i >= 0; i--) {
                Store.Income in = st.incomes.get(i);
                if (in.uid() == me.id) {
                    all.add(obj("price", s(in.price()), "add_time", Store.dateTime(in.time())));
                }
            }
            // The app takes a page of income records to hold 10.
            return HomeHandlers.page0(all, r.i("page", 0), 10);
        });

        sv.post("/api/income/userGiftRecord", r -> {
            Store.User me = r.me();
            boolean send = "send".equals(r.s("type"));
            List<Object> all = new ArrayList<>();
            for (int i = st.gifts.size() - 1; i >= 0; i--) {
                Store.GiftTx t = st.gifts.get(i);
                if (send ? t.from == me.id : t.to == me.id) {
                    all.add(HomeHandlers.giftTop(st, t, true));
                }
            }
            // The app takes a page of gift records to hold 10.
            return HomeHandlers.page0(all, r.i("page", 0), 10);
        });

        sv.post("/api/withdrawal/index", r -> obj("wechat", null, "ali", null, "amount", s(r.me().amount)));
        // Withdraws all available income; the payout itself is not made here, so the request
        // stays paying out (status 1).
        sv.post("/api/income/allWithdrawal", r -> {
            Store.User me = r.me();
            if (me.amount <= 0) {
                throw new StubServer.ApiError(400, "暂无可提现收益");
            }
            st.withdrawals.add(new Store.Withdrawal(st.next("withdrawal"), me.id, me.amount, 1, Store.now()));
            me.amount = 0;
            return new StubServer.Reply("提现申请已提交", obj("wechat", null, "ali", null, "amount", s(me.amount)));
        });
        sv.post("/api/income/withdrawalRecord", r -> {
            Store.User me = r.me();
            int status = r.i("status", 0);
            List<Object> all = new ArrayList<>();
            for (int i = st.withdrawals.size() - 1; i >= 0; i--) {
                Store.Withdrawal w = st.withdrawals.get(i);
                if (w.uid() == me.id && (status == 0 || w.status() == status)) {
                    all.add(obj("amount", s(w.amount()), "date", Store.dateTime(w.time()),
                            "status", w.status() == 1 ? "打款中" : w.status() == 2 ? "失败" : "成功"));
                }
            }
            return HomeHandlers.page0(all, r.i("page", 0), HomeHandlers.PAGE);
        });

        // Account binding goes through third-party sign-in: stand-ins that refuse. The auth request
        // string is made here; the sign-in SDK it is handed to answers failed.
        sv.post("/api/withdrawal/getInfoStr", r -> obj("info_str",
                "apiname=com.alipay.account.auth&method=alipay.open.auth.sdk.code.get&app_name=mc"
                        + "&biz_type=openservice&product_id=APP_FAST_LOGIN&scope=kuaijie&auth_type=AUTHACCOUNT"
                        + "&target_id=" + r.me().id + "_" + Store.now()));
        sv.post("/api/withdrawal/bindAli", r -> {
            throw new StubServer.ApiError(403, "暂不支持绑定支付宝");
        });
        sv.post("/api/withdrawal/bindWechat", r -> {
            throw new StubServer.ApiError(403, "暂不支持绑定微信");
        });

        // ---- recharge (billing: the order is made unpaid; the payment services' stand-ins never pay it,
        // so no diamonds are ever credited) ----

        sv.post("/api/wechat/rechargeOption", r -> st.cat.recharge);
        sv.post("/api/recharge/aliPay", r -> {
            Catalogue.RechargeDef d = recharge(st, r);
            String no = "R" + st.next("recharge");
            return "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&out_trade_no=" + no + "&total_amount="
                    + d.money + "&subject=" + d.diamond + "钻石&buyer=" + r.me().id;
        });
        sv.post("/api/recharge/wechatPay", r -> {
            Catalogue.RechargeDef d = recharge(st, r);
            String no = "R" + st.next("recharge");
            return obj("order_id", no, "status", true, "pay", false, "pay_type", "微信支付", "params",
                    obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "", "prepayid", no, "timestamp", s(Store.now()),
                            "noncestr", st.token().substring(0, 16), "package", "Sign=WXPay", "sign", ""));
        });
    }

    private static Catalogue.RechargeDef recharge(Store st, StubServer.Req r) {
        String id = r.need("option_id", "请选择充值金额");
        for (Catalogue.RechargeDef d : st.cat.recharge) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        throw new StubServer.ApiError(404, "充值选项不存在");
    }

    private static Object setType(Store st, StubServer.Req r, int type, String message) {
        Store.User me = r.me();
        Store.Family f = myFamily(st, me);
        if (f.ownerId != me.id) {
            throw new StubServer.ApiError(403, "只有族长可以设置管理");
        }
        Store.User target = st.needUser(r.need("manage_id", "用户不存在"));
        Store.Member m = f.members.get(target.id);
        if (m == null || target.id == me.id) {
            throw new StubServer.ApiError(400, "该用户不是家族成员");
        }
        if (m.type == type) {
            throw new StubServer.ApiError(400, type == 1 ? "该成员已是管理" : "该成员不是管理");
        }
        m.type = type;
        return new StubServer.Reply(message, null);
    }

    private static void removeMember(Store.Family f, Store.User u) {
        f.members.remove(u.id);
        f.waterHall.remove(u.id);
        u.familyId = 0;
    }

    static Store.Family family(Store st, String id) {
        Store.Family f = null;
        try {
            f = st.family(Long.parseLong(id.trim()));
        } catch (RuntimeException ignored) {
            // falls through
        }
        if (f == null) {
            throw new StubServer.ApiError(404, "家族不存在");
        }
        return f;
    }

    static Store.Family myFamily(Store st, Store.User me) {
        Store.Family f = st.family(me.familyId);
        if (f == null) {
            throw new StubServer.ApiError(400, "你还没有加入家族");
        }
        return f;
    }

    static Map<String, Object> familyData(Store st, Store.Family f) {
        long exp = st.influence(f, 0);
        Catalogue.FamilyLevelDef d = st.cat.familyLevel(exp);
        return obj("created_at", Store.dateTime(f.createdAt), "id", f.id, "image", st.abs(f.image), "influence", s(exp),
                "level", s(d.level), "level_info", obj("exp", d.exp, "id", d.level, "image", st.abs(d.image),
                        "level", d.level, "name", d.name, "population", s(d.population), "water_hall", s(d.water_hall)),
                "name", f.name, "population", f.members.size(), "updated_at", Store.dateTime(f.updatedAt),
                "user_id", f.ownerId);
    }
}
