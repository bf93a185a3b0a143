// Replacement backend for the app (the real server can't be had): goods, services, orders, evaluations, certification, funding
package com.lorlara.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.lorlara.stub.server.Json.obj;
import static com.lorlara.stub.server.Json.s;

final class GoodsHandlers {
    /** CapitalDetails.change_type: 1 income, 2 expense. */
    static final int IN = 1;
    static final int OUT = 2;
    /** CapitalDetails.funds_type: 1 diamonds, 2 earnings. */
    static final int DIAMOND = 1;
    static final int EARNING = 2;
    /** CapitalDetails.type: 1 order paid, 2 order refunded, 3 order income. */
    static final int PAY = 1;
    static final int REFUND = 2;
    static final int INCOME = 3;

    private GoodsHandlers() {
    }

    static void register(StubServer sv) {
        Store st = sv.store;

        sv.get("/api/goods/getHomeGoods", r -> {
            List<Object> out = new ArrayList<>();
            for (Catalogue.GroupDef g : st.cat.groups) {
                List<Object> children = new ArrayList<>();
                for (Catalogue.GoodsDef c : st.cat.goods) {
                    if (c.category_id == g.id) {
                        children.add(obj("brief", c.brief, "category_id", c.category_id, "created_at", st.cat.created,
                                "id", c.id, "is_select", false, "name", c.name, "pic", st.abs(c.pic), "sort", c.sort,
                                "status", 1, "updated_at", st.cat.created));
                    }
                }
                out.add(obj("brief", g.brief, "created_at", st.cat.created, "id", g.id, "list", children,
                        "name", g.name, "pic", st.abs(g.pic), "sort", g.sort, "status", 1,
                        "updated_at", st.cat.created));
            }
            return out;
        });

        sv.get("/api/goods/getGoodsSpecs", r -> {
            int goods = needGoods(st, r).id;
            List<Object> out = new ArrayList<>();
            for (Catalogue.SpecDef d : st.cat.specs) {
                if (d.goods_id == goods) {
                    out.add(obj("created_at", st.cat.created, "goods_id", d.goods_id, "id", d.id, "name", d.name,
                            "pic", st.abs(d.pic), "sort", d.sort, "status", 1, "updated_at", st.cat.created));
                }
            }
            return out;
        });

        sv.get("/api/goods/getGoodsProfits", r -> {
            int goods = needGoods(st, r).id;
            List<Object> out = new ArrayList<>();
            for (Catalogue.ProfitDef d : st.cat.profits) {
                if (d.goods_id == goods) {
                    out.add(obj("created_at", st.cat.created, "goods_id", d.goods_id, "id", d.id, "name", d.name,
                            "pic", st.abs(d.pic), "price", d.price, "status", 1, "updated_at", st.cat.created));
                }
            }
            return out;
        });

        sv.get("/api/goods/getUserAccompanyList", r -> {
            int goods = r.i("goods_id", 0);
            int sex = r.i("sex", 0);
            int specs = r.i("specs_id", 0);
            int order = r.i("order", 0);
            List<Store.Accompany> list = new ArrayList<>();
            for (Store.Accompany a : st.accompanies.values()) {
                Store.User u = st.user(a.uid);
                if (a.status != 1 || goods != 0 && a.goodsId != goods || specs != 0 && a.specsId != specs
                        || sex != 0 && u.sex != sex) {
                    continue;
                }
                list.add(a);
            }
            if (order == 1) {
                list.sort(Comparator.comparing((Store.Accompany a) -> -a.receivingOrder)
                        .thenComparing(a -> -avgScore(st, a)).thenComparing(a -> a.id));
            } else if (order == 2) {
                list.sort(Comparator.comparing((Store.Accompany a) -> -a.updatedAt).thenComparing(a -> -a.id));
            }
            List<Object> rows = new ArrayList<>();
            for (Store.Accompany a : list) {
                rows.add(serviceRow(st, a));
            }
            return HomeHandlers.dataPage(st, r.path, rows, r.i("page", 1), r.i("pageSize", 100));
        });

        sv.get("/api/goods/getUserAccompany", r -> {
            Store.Accompany a = st.accompanies.get(r.l("accompany_id", 0));
            if (a == null || a.status != 1) {
                throw new StubServer.ApiError(404, "服务不存在或已下架");
            }
            List<Object> evals = new ArrayList<>();
            for (int i = st.evaluations.size() - 1; i >= 0; i--) {
                Store.Evaluation e = st.evaluations.get(i);
                if (e.accompanyId == a.id) {
                    evals.add(discuss(st, e, a));
                }
            }
            Map<String, Object> m = serviceRow(st, a);
            m.remove("specs_name");
            m.put("brief", a.brief);
            m.put("qualifications", st.abs(a.qualifications));
            m.put("updated_at", Store.dateTime(a.updatedAt));
            m.put("evaluate_list", HomeHandlers.dataPage(st, r.path, evals, r.i("page", 1), r.i("pageSize", 10)));
            return m;
        });

        sv.post("/api/goods/unifyOrder", r -> {
            Store.User me = r.me();
            Store.Accompany a = st.accompanies.get(r.l("accompany_id", 0));
            if (a == null || a.status != 1) {
                throw new StubServer.ApiError(404, "服务不存在或已下架");
            }
            if (a.uid == me.id) {
                throw new StubServer.ApiError(400, "不能给自己下单");
            }
            int number = r.i("number", 0);
            if (number < 1 || number > 99) {
                throw new StubServer.ApiError(400, "下单数量需在1-99之间");
            }
            long time = r.l("service_time", -1);
            if (time > 100_000_000_000L) {
                time /= 1000;
            }
            if (time < Store.now() - 600) {
                throw new StubServer.ApiError(400, "服务时间不能早于当前时间");
            }
            Store.Order o = new Store.Order();
            o.id = st.next("order");
            o.orderNo = Store.today().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                    + String.format("%06d", o.id) + (100 + st.rnd.nextInt(900));
            o.fromId = me.id;
            o.toId = a.uid;
            o.accompanyId = a.id;
            o.goodsId = a.goodsId;
            o.specsId = a.specsId;
            o.profitsId = a.profitsId;
            o.price = a.amount;
            o.number = number;
            o.amount = a.amount * number;
            o.remark = r.s("remark") == null ? "" : r.s("remark").trim();
            o.serviceTime = time;
            o.status = 0;
            o.createdAt = Store.now();
            o.updatedAt = o.createdAt;
            st.orders.put(o.orderNo, o);
            String orderData = Json.write(obj("amount", s(o.amount), "goods", goodsName(st, o.goodsId),
                    "number", s(o.number), "order_no", o.orderNo, "profits", profitName(st, o.profitsId),
                    "specs", specName(st, o.specsId)));
            return new StubServer.Reply("下单成功", obj("amount", s(o.amount), "from_id", o.fromId, "goods_id", o.goodsId,
                    "order_data", orderData, "order_no", o.orderNo, "pay_time", 0, "price", s(o.price),
                    "profits_id", o.profitsId, "remark", o.remark, "service_time", s(o.serviceTime),
                    "specs_id", o.specsId, "status", o.status, "to_id", o.toId));
        });

        sv.post("/api/goods/pay", r -> {
            Store.User me = r.me();
            Store.Order o = order(st, r);
            if (r.i("pay_type", 0) != 1) {
                throw new StubServer.ApiError(403, "暂不支持该支付方式，请使用钻石支付");
            }
            if (o.fromId != me.id) {
                throw new StubServer.ApiError(403, "无权操作该订单");
            }
            if (o.status != 0) {
                throw new StubServer.ApiError(400, "订单已支付或已取消");
            }
            if (me.diamond < o.amount) {
                throw new StubServer.ApiError(402, "钻石余额不足");
            }
            me.diamond -= o.amount;
            o.status = 1;
            o.payType = 1;
            o.payTime = Store.now();
            o.updatedAt = o.payTime;
            st.addLedger(me.id, o.amount, OUT, DIAMOND, o.orderNo, "订单支付", PAY);
            return new StubServer.Reply("支付成功", obj("order_no", o.orderNo, "pay_time", o.payTime, "status", o.status));
        });

        sv.get("/api/goods/getOrderList", r -> {
            Store.User me = r.me();
            int type = r.i("type", 1);
            String status = r.s("status");
            List<Object> rows = new ArrayList<>();
            List<Store.Order> list = new ArrayList<>(st.orders.values());
            Collections.reverse(list);
            for (Store.Order o : list) {
                if (type == 2 ? o.toId != me.id : o.fromId != me.id) {
                    continue;
                }
                if (status != null && !status.isBlank() && !status.trim().equals(s(o.status))) {
                    continue;
                }
                rows.add(orderRow(st, o, me));
            }
            return HomeHandlers.dataPage(st, r.path, rows, r.i("page", 1), r.i("pageSize", 100));
        });

        sv.get("/api/goods/getOrder", r -> {
            Store.User me = r.me();
            Store.Order o = order(st, r);
            party(o, me);
            Store.User from = st.user(o.fromId);
            Store.User to = st.user(o.toId);
            return obj("accompany_id", o.accompanyId, "amount", s(o.amount), "created_at", Store.dateTime(o.createdAt),
                    "from_user", orderUser(st, from), "goods", goodsName(st, o.goodsId), "goods_id", o.goodsId, "id", o.id,
                    "income", s(o.status >= 2 ? o.amount : 0), "number", s(o.number), "order_no", o.orderNo,
                    "order_type", o.fromId == me.id ? 1 : 2, "pay_time", o.payTime, "pay_type", o.payType,
                    "price", s(o.price), "profits", profitName(st, o.profitsId), "profits_id", o.profitsId,
                    "remark", o.remark, "service_time", o.serviceTime,
                    "service_time_format", Store.dateTime(o.serviceTime).substring(0, 16),
                    "specs", specName(st, o.specsId), "specs_id", o.specsId, "status", o.status,
                    "status_text", statusText(o.status), "to_user", orderUser(st, to),
                    "updated_at", Store.dateTime(o.updatedAt));
        });

        sv.post("/api/goods/confirmOrder", r -> {
            Store.User me = r.me();
            Store.Order o = order(st, r);
            if (o.fromId != me.id) {
                throw new StubServer.ApiError(403, "只有下单用户可以确认完成");
            }
            if (o.status != 1) {
                throw new StubServer.ApiError(400, "当前订单不可确认完成");
            }
            o.status = 2;
            o.updatedAt = Store.now();
            Store.User to = st.user(o.toId);
            to.amount += o.amount;
            st.incomes.add(new Store.Income(to.id, o.amount, o.updatedAt));
            Store.Accompany a = st.accompanies.get(o.accompanyId);
            if (a != null) {
                a.receivingOrder++;
                a.income += o.amount;
            }
            st.addLedger(to.id, o.amount, IN, EARNING, o.orderNo, "订单收入", INCOME);
            return new StubServer.Reply("订单已完成", status(o));
        });

        sv.post("/api/goods/cancelOrder", r -> {
            Store.User me = r.me();
            Store.Order o = order(st, r);
            if (o.fromId != me.id) {
                throw new StubServer.ApiError(403, "只有下单用户可以取消订单");
            }
            if (o.status == 0) {
                o.status = -2;
            } else if (o.status == 1) {
                o.status = -1;
            } else {
                throw new StubServer.ApiError(400, "当前订单不可取消");
            }
            o.updatedAt = Store.now();
            return new StubServer.Reply(o.status == -2 ? "订单已取消" : "已申请取消，等待对方确认", status(o));
        });

        sv.post("/api/goods/confirmCancelOrder", r -> {
            Store.User me = r.me();
            Store.Order o = order(st, r);
            if (o.toId != me.id) {
                throw new StubServer.ApiError(403, "只有接单用户可以同意取消");
            }
            if (o.status != -1) {
                throw new StubServer.ApiError(400, "该订单没有待处理的取消申请");
            }
            o.status = -2;
            o.updatedAt = Store.now();
            Store.User from = st.user(o.fromId);
            from.diamond += o.amount;
            st.addLedger(from.id, o.amount, IN, DIAMOND, o.orderNo, "订单退款", REFUND);
            return new StubServer.Reply("已同意取消，钻石已退回", status(o));
        });

        sv.post("/api/goods/evaluateOrder", r -> {
            Store.User me = r.me();
            Store.Order o = order(st, r);
            if (o.fromId != me.id) {
                throw new StubServer.ApiError(403, "只有下单用户可以评价");
            }
            if (o.status != 2) {
                throw new StubServer.ApiError(400, "当前订单不可评价");
            }
            Store.Evaluation e = new Store.Evaluation();
            e.service = score(r, "service");
            e.chat = score(r, "chat");
            e.response = score(r, "response");
            e.comprehensive = score(r, "comprehensive");
            e.content = r.s("content") == null ? "" : r.s("content").trim();
            if (e.content.length() > 200) {
                throw new StubServer.ApiError(400, "评价内容不能超过200个字");
            }
            e.id = st.next("evaluation");
            e.accompanyId = o.accompanyId;
            e.uid = me.id;
            e.orderNo = o.orderNo;
            e.time = Store.now();
            st.evaluations.add(e);
            o.status = 3;
            o.updatedAt = e.time;
            return new StubServer.Reply("评价成功", status(o));
        });

        sv.get("/api/goods/getAccountCertification", r -> identity(st, st.identities.get(r.me().id)));

        sv.post("/api/goods/saveAccountCertification", r -> {
            Store.User me = r.me();
            Store.Identity cur = st.identities.get(me.id);
            if (cur != null && cur.status == 1) {
                throw new StubServer.ApiError(400, "你已完成实名认证");
            }
            if (cur != null && cur.status == 0) {
                throw new StubServer.ApiError(400, "你的认证正在审核中");
            }
            String truename = r.need("truename", "请输入真实姓名");
            String idnum = r.need("idnum", "请输入身份证号").toUpperCase();
            if (!idnum.matches("\\d{17}[\\dX]")) {
                throw new StubServer.ApiError(400, "身份证号格式错误");
            }
            Store.Identity idt = cur == null ? new Store.Identity() : cur;
            if (cur == null) {
                idt.id = st.next("identity");
                idt.uid = me.id;
                idt.createdAt = Store.now();
            }
            idt.authMode = r.s("auth_mode") == null ? "1" : r.s("auth_mode");
            idt.truename = truename;
            idt.idnum = idnum;
            idt.idpic1 = r.need("idpic1", "请上传身份证正面照");
            idt.idpic2 = r.need("idpic2", "请上传身份证反面照");
            idt.idpic3 = r.need("idpic3", "请上传手持身份证照");
            // Recorded for review; nothing here approves it.
            idt.status = 0;
            idt.updatedAt = Store.now();
            st.identities.put(me.id, idt);
            return new StubServer.Reply("提交成功，请等待审核", identity(st, idt));
        });

        sv.get("/api/goods/getOrderCertification", r -> {
            Store.User me = r.me();
            Store.Accompany a = st.accompanies.get(me.accompanyId);
            return accompany(st, a, me);
        });

        sv.post("/api/goods/saveOrderCertification", r -> {
            Store.User me = r.me();
            Store.Identity idt = st.identities.get(me.id);
            if (idt == null || idt.status != 1) {
                throw new StubServer.ApiError(403, "请先完成实名认证");
            }
            Catalogue.GoodsDef g = needGoods(st, r);
            Catalogue.SpecDef spec = st.cat.spec(r.i("specs_id", 0));
            if (spec == null || spec.goods_id != g.id) {
                throw new StubServer.ApiError(400, "请选择段位");
            }
            Catalogue.ProfitDef unit = st.cat.profit(r.i("profits_id", 0));
            if (unit == null || unit.goods_id != g.id) {
                throw new StubServer.ApiError(400, "请选择计价单位");
            }
            long amount = r.l("amount", 0);
            if (amount < 1 || amount > 10000) {
                throw new StubServer.ApiError(400, "价格需在1-10000钻石之间");
            }
            String brief = r.need("brief", "请输入服务介绍");
            String qual = r.need("qualifications", "请上传资质图片");
            Store.Accompany a = st.accompanies.get(me.accompanyId);
            if (a == null) {
                a = new Store.Accompany();
                a.id = st.next("accompany");
                a.uid = me.id;
                a.createdAt = Store.now();
                st.accompanies.put(a.id, a);
                me.accompanyId = a.id;
            }
            a.goodsId = g.id;
            a.specsId = spec.id;
            a.profitsId = unit.id;
            a.amount = amount;
            a.brief = brief;
            a.qualifications = qual;
            a.status = 1;
            a.updatedAt = Store.now();
            return new StubServer.Reply("保存成功", accompany(st, a, me));
        });

        sv.get("/api/goods/getFundingDetails", r -> {
            Store.User me = r.me();
            int change = r.i("change_type", 0);
            String relation = r.s("relation_id");
            List<Object> rows = new ArrayList<>();
            for (int i = st.ledger.size() - 1; i >= 0; i--) {
                Store.Ledger l = st.ledger.get(i);
                if (l.uid != me.id || change != 0 && l.changeType != change
                        || relation != null && !relation.isBlank() && !relation.equals(l.relationId)) {
                    continue;
                }
                rows.add(obj("amount", s(l.amount), "change_type", l.changeType, "created_at", Store.dateTime(l.time),
                        "funds_type", l.fundsType, "id", l.id, "relation_id", l.relationId, "remark", l.remark,
                        "type", l.type, "updated_at", Store.dateTime(l.time), "user_id", l.uid));
            }
            return HomeHandlers.dataPage(st, r.path, rows, r.i("page", 1), r.i("pageSize", 20));
        });
    }

    private static int score(StubServer.Req r, String key) {
        int v = r.i(key, 0);
        if (v < 1 || v > 5) {
            throw new StubServer.ApiError(400, "请为每一项评分（1-5星）");
        }
        return v;
    }

    static Catalogue.GoodsDef needGoods(Store st, StubServer.Req r) {
        Catalogue.GoodsDef g = st.cat.goods(r.i("goods_id", 0));
        if (g == null) {
            throw new StubServer.ApiError(404, "服务品类不存在");
        }
        return g;
    }

    static Store.Order order(Store st, StubServer.Req r) {
        String no = r.need("order_no", "订单不存在");
        Store.Order o = st.orders.get(no);
        if (o == null) {
            throw new StubServer.ApiError(404, "订单不存在");
        }
        return o;
    }

    static void party(Store.Order o, Store.User me) {
        if (o.fromId != me.id && o.toId != me.id) {
            throw new StubServer.ApiError(403, "无权查看该订单");
        }
    }

    static Map<String, Object> status(Store.Order o) {
        return obj("order_no", o.orderNo, "status", o.status);
    }

    static String statusText(int status) {
        return switch (status) {
            case 0 -> "待支付";
            case 1 -> "待完成";
            case 2 -> "待评价";
            case 3 -> "已完成";
            case -1 -> "取消中";
            case -2 -> "已取消";
            default -> "未知";
        };
    }

    static String goodsName(Store st, int id) {
        Catalogue.GoodsDef g = st.cat.goods(id);
        return g == null ? "" : g.name;
    }

    static String specName(Store st, int id) {
        Catalogue.SpecDef d = st.cat.spec(id);
        return d == null ? "" : d.name;
    }

    static String profitName(Store st, int id) {
        Catalogue.ProfitDef d = st.cat.profit(id);
        return d == null ? "" : d.name;
    }

    private static double avgScore(Store st, Store.Accompany a) {
        double sum = 0;
        int n = 0;
        for (Store.Evaluation e : st.evaluations) {
            if (e.accompanyId == a.id) {
                sum += e.comprehensive;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private static long lastRoom(Store.User u) {
        try {
            return u.lastRoom == null ? 0 : Long.parseLong(u.lastRoom);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> serviceRow(Store st, Store.Accompany a) {
        Store.User u = st.user(a.uid);
        return obj("amount", s(a.amount), "avatar", st.abs(u.avatar), "created_at", Store.dateTime(a.createdAt),
                "goods", goodsName(st, a.goodsId), "goods_id", a.goodsId, "id", a.id, "last_wy_room_id", lastRoom(u),
                "nickname", u.name, "profits", profitName(st, a.profitsId), "profits_id", a.profitsId,
                "receiving_order", a.receivingOrder, "sex", u.sex, "specs_id", a.specsId,
                "specs_name", specName(st, a.specsId), "specs", specName(st, a.specsId), "status", a.status,
                "user_id", u.id);
    }

    private static Map<String, Object> discuss(Store st, Store.Evaluation e, Store.Accompany a) {
        Store.User u = st.user(e.uid);
        return obj("accompany_id", e.accompanyId, "age", Store.age(u.birthday), "avatar", st.abs(u.avatar),
                "careted_at", Store.dateTime(e.time), "chat", s(e.chat), "comprehensive", s(e.comprehensive),
                "content", e.content, "goods_id", a.goodsId, "id", e.id, "last_wy_room_id", lastRoom(u),
                "nickname", u.name, "order_no", e.orderNo, "response", s(e.response), "service", s(e.service),
                "sex", u.sex, "type", 1, "updated_at", Store.dateTime(e.time), "user_id", u.id);
    }

    private static Map<String, Object> orderUser(Store st, Store.User u) {
        return obj("age", Store.age(u.birthday), "avatar", st.abs(u.avatar),
                "last_wy_room_id", lastRoom(u), "nickname", u.name, "sex", u.sex, "user_id", u.id);
    }

    private static Map<String, Object> orderRow(Store st, Store.Order o, Store.User me) {
        Store.User other = st.user(o.fromId == me.id ? o.toId : o.fromId);
        Map<String, Object> m = obj("accompany_id", o.accompanyId, "age", Store.age(other.birthday),
                "amount", s(o.amount), "avatar", st.abs(other.avatar), "created_at", Store.dateTime(o.createdAt),
                "goods", goodsName(st, o.goodsId), "id", o.id, "income", s(o.status >= 2 ? o.amount : 0),
                "last_wy_room_id", lastRoom(other), "nickname", other.name, "number", s(o.number),
                "order_no", o.orderNo, "order_type", o.fromId == me.id ? "1" : "2", "pay_time", o.payTime,
                "pay_type", o.payType, "price", s(o.price), "profits", profitName(st, o.profitsId),
                "remark", o.remark, "service_time", o.serviceTime,
                "service_time_format", Store.dateTime(o.serviceTime).substring(0, 16), "sex", other.sex,
                "specs", specName(st, o.specsId), "status", o.status, "status_text", statusText(o.status),
                "user_id", other.id);
        return m;
    }

    static Map<String, Object> identity(Store st, Store.Identity i) {
        if (i == null) {
            return obj("auth_mode", "1", "idnum", "", "idpic1", "", "idpic2", "", "idpic3", "", "truename", "",
                    "id", 0, "user_id", 0, "created_at", null, "updated_at", null, "status", -1,
                    "status_text", "未认证");
        }
        return obj("auth_mode", i.authMode, "idnum", i.idnum, "idpic1", i.idpic1, "idpic2", i.idpic2,
                "idpic3", i.idpic3, "truename", i.truename, "id", i.id, "user_id", i.uid,
                "created_at", Store.dateTime(i.createdAt), "updated_at", Store.dateTime(i.updatedAt),
                "status", i.status, "status_text", i.status == 1 ? "已认证" : i.status == 2 ? "未通过" : "审核中");
    }

    static Map<String, Object> accompany(Store st, Store.Accompany a, Store.User me) {
        if (a == null) {
            return obj("amount", "0", "brief", "", "created_at", "", "goods_id", 0, "goods_name", "",
                    "goods_pic", "", "id", 0, "income", "0", "profits_id", 0, "profits_name", "",
                    "qualifications", "", "receiving_order", 0, "specs_id", 0, "specs_name", "", "status", -1,
                    "status_text", "未申请", "updated_at", "", "user_id", me.id);
        }
        Catalogue.GoodsDef g = st.cat.goods(a.goodsId);
        return obj("amount", s(a.amount), "brief", a.brief, "created_at", Store.dateTime(a.createdAt),
                "goods_id", a.goodsId, "goods_name", g == null ? "" : g.name,
                "goods_pic", g == null ? "" : st.abs(g.pic), "id", a.id, "income", s(a.income),
                "profits_id", a.profitsId, "profits_name", profitName(st, a.profitsId),
                "qualifications", st.abs(a.qualifications), "receiving_order", a.receivingOrder,
                "specs_id", a.specsId, "specs_name", specName(st, a.specsId), "status", a.status,
                "status_text", a.status == 1 ? "已通过" : a.status == 2 ? "未通过" : "审核中",
                "updated_at", Store.dateTime(a.updatedAt), "user_id", a.uid);
    }
}
