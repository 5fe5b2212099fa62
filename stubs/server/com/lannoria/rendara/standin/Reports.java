/*
 * Part of the API stand-in (see ApiServer): the sleep reports, computed from the nights in the
 * data file. A night is a device's samples (stage, heart and breath rate, one every "step"
 * minutes from "start") with the device's own judgement: score, body moves, suggestions, tags.
 * Stage levels follow the app's chart: begin = awake, lighit = falling asleep, medium = light
 * sleep, deep, leave = out of bed.
 */
package com.lannoria.rendara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class Reports {
    private static final String[] STAGES = {"deep", "medium", "lighit", "begin", "leave"};

    static void handle(ApiServer server, HttpExchange exchange, String path, JsonObject req, ApiServer.Kin relative) throws IOException {
        JsonObject device = relative == null || relative.macId == null ? null : server.devices.get(relative.macId);
        List<JsonObject> nights = nights(device);
        String day = req.has("day") ? req.get("day").getAsString() : null;
        String lang = exchange.getRequestHeaders().getFirst("appLang");
        switch (path) {
            case "/report/checkLastDay":
                server.replyTo(exchange, "0", nights.isEmpty() ? "" : reportDate(nights.get(0)));
                return;
            case "/report/dayreport/week": {
                JsonArray list = new JsonArray();
                for (int i = 0; i < Math.min(7, nights.size()); i++) {
                    list.add(report(relative.macId, nights.get(i)));
                }
                JsonObject body = new JsonObject();
                body.add("reportList", list);
                server.replyTo(exchange, "0", body);
                return;
            }
            case "/report/dayreport/day":
                for (JsonObject night : nights) {
                    if (reportDate(night).equals(day)) {
                        server.replyTo(exchange, "0", report(relative.macId, night));
                        return;
                    }
                }
                server.replyTo(exchange, "0", JsonNull.INSTANCE);
                return;
            case "/report/weekreport/week":
            case "/report/monthreport/month": {
                boolean week = path.startsWith("/report/week");
                List<String> days = week ? weekOf(day) : monthOf(day);
                server.replyTo(exchange, "0", period(nights, days, week, lang));
                return;
            }
            default:
                server.replyTo(exchange, "6", "");
        }
    }

    /** The device's nights, newest first. */
    static List<JsonObject> nights(JsonObject device) {
        List<JsonObject> nights = new ArrayList<>();
        if (device != null && device.has("nights")) {
            for (JsonElement night : device.getAsJsonArray("nights")) nights.add(night.getAsJsonObject());
        }
        nights.sort((a, b) -> Integer.compare(a.get("daysAgo").getAsInt(), b.get("daysAgo").getAsInt()));
        return nights;
    }

    static JsonObject latestNight(JsonObject device) {
        List<JsonObject> nights = nights(device);
        return nights.isEmpty() ? null : nights.get(0);
    }

    static String reportDate(JsonObject night) {
        return ApiServer.today(night.get("daysAgo").getAsInt());
    }

    /** The samples as [stage, heart, breath]; "stage:heart:breath*n" repeats a sample n times. */
    static List<String[]> samples(JsonObject night) {
        List<String[]> samples = new ArrayList<>();
        for (String token : night.get("samples").getAsString().trim().split("\\s+")) {
            String[] repeat = token.split("\\*");
            int count = repeat.length > 1 ? Integer.parseInt(repeat[1]) : 1;
            for (int i = 0; i < count; i++) samples.add(repeat[0].split(":"));
        }
        return samples;
    }

    static JsonObject report(String macId, JsonObject night) {
        List<String[]> samples = samples(night);
        int step = night.get("step").getAsInt();
        int[] minutes = new int[STAGES.length];
        long heartSum = 0, breathSum = 0;
        int heartCount = 0, breathCount = 0;
        for (String[] sample : samples) {
            for (int s = 0; s < STAGES.length; s++) {
                if (STAGES[s].equals(sample[0])) minutes[s] += step;
            }
            int heart = Integer.parseInt(sample[1]);
            int breath = Integer.parseInt(sample[2]);
            if (heart > 0) { heartSum += heart; heartCount++; }
            if (breath > 0) { breathSum += breath; breathCount++; }
        }
        int total = samples.size() * step;
        String date = reportDate(night);
        Calendar time = start(night);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JsonArray data = new JsonArray();
        String first = null, last = null;
        for (String[] sample : samples) {
            JsonObject row = new JsonObject();
            last = format.format(time.getTime());
            if (first == null) first = last;
            row.addProperty("sleepDataTime", last);
            row.addProperty("sleepType", sample[0]);
            row.addProperty("heartVal", sample[1]);
            row.addProperty("breathVal", sample[2]);
            data.add(row);
            time.add(Calendar.MINUTE, step);
        }
        JsonObject r = new JsonObject();
        r.addProperty("reportCode", macId + "-" + date);
        r.addProperty("reportDate", date);
        r.addProperty("sleepScore", night.get("score").getAsInt());
        r.addProperty("bodyMoveTime", night.get("bodyMove").getAsInt());
        r.addProperty("deepSleep", minutes[0]);
        r.addProperty("lighitSleep", minutes[1]);
        r.addProperty("beginSleep", minutes[2]);
        r.addProperty("wakeUpSleep", minutes[3]);
        r.addProperty("leaveBed", minutes[4]);
        r.addProperty("totalSleep", minutes[0] + minutes[1]);
        String[] rates = {"deepSleepRate", "lighitSleepRate", "beginSleepRate", "wakeUpSleepRate", "leaveBedRate"};
        for (int s = 0; s < STAGES.length; s++) {
            r.addProperty(rates[s], total == 0 ? 0 : Math.round(minutes[s] * 100f / total));
        }
        r.addProperty("avgHeart", heartCount == 0 ? 0 : Math.round((float) heartSum / heartCount));
        r.addProperty("avgBreath", breathCount == 0 ? 0 : Math.round((float) breathSum / breathCount));
        r.addProperty("sleepTime", first);
        r.addProperty("wakeUpTime", last);
        for (String key : new String[]{"cSleepSuggest", "tcSleepSuggest", "eSleepSuggest"}) {
            r.add(key, night.has(key) ? night.get(key) : JsonNull.INSTANCE);
        }
        JsonArray tags = new JsonArray();
        if (night.has("tags")) {
            for (String code : night.getAsJsonObject("tags").keySet()) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tagCode", code);
                tag.addProperty("display", night.getAsJsonObject("tags").get(code).getAsBoolean());
                tags.add(tag);
            }
        }
        JsonObject report = new JsonObject();
        report.add("careDayReport", r);
        report.add("careDayReportData", data);
        report.add("tagList", tags);
        return report;
    }

    /** The first sample's time: the evening before the report date, or its morning. */
    private static Calendar start(JsonObject night) {
        String[] hm = night.get("start").getAsString().split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -night.get("daysAgo").getAsInt() - (Integer.parseInt(hm[0]) >= 12 ? 1 : 0));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    private static Calendar parse(String day) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
        } catch (ParseException | NullPointerException e) {
            // no day: today
        }
        return calendar;
    }

    private static List<String> weekOf(String day) {
        Calendar calendar = parse(day);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return days(calendar, 7);
    }

    private static List<String> monthOf(String day) {
        Calendar calendar = parse(day);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return days(calendar, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static List<String> days(Calendar from, int count) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            days.add(format.format(from.getTime()));
            from.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** Week or month figures over the nights whose report date falls in the days. */
    private static JsonObject period(List<JsonObject> nights, List<String> days, boolean everyDay, String lang) {
        JsonArray dayScores = new JsonArray();
        int scoreSum = 0, sleepSum = 0, count = 0, shortest = 0;
        JsonObject latest = null;
        for (String day : days) {
            JsonObject found = null;
            for (JsonObject night : nights) {
                if (reportDate(night).equals(day)) found = night;
            }
            if (found != null) {
                int sleep = report("", found).getAsJsonObject("careDayReport").get("totalSleep").getAsInt();
                scoreSum += found.get("score").getAsInt();
                sleepSum += sleep;
                shortest = count == 0 ? sleep : Math.min(shortest, sleep);
                count++;
                latest = found;
            }
            if (found != null || everyDay) {
                JsonObject score = new JsonObject();
                score.addProperty("reportDate", day);
                score.add("score", found == null ? JsonNull.INSTANCE : found.get("score"));
                dayScores.add(score);
            }
        }
        JsonObject body = new JsonObject();
        int avgScore = count == 0 ? 0 : Math.round((float) scoreSum / count);
        body.addProperty("avgScore", avgScore);
        body.addProperty("avgSleep", count == 0 ? 0 : Math.round((float) sleepSum / count));
        body.addProperty("shortSleep", shortest);
        body.addProperty("sleepQuality", count == 0 ? "" : avgScore >= 80 ? "good" : avgScore >= 60 ? "normal" : "bad");
        String key = "zh-CN".equals(lang) ? "cSleepSuggest" : "zh-hans-cn".equals(lang) ? "tcSleepSuggest" : "eSleepSuggest";
        body.addProperty("sleepSuggest", latest == null || !latest.has(key) ? "" : latest.get(key).getAsString());
        body.add("dayScores", dayScores);
        return body;
    }
}
