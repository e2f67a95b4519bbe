// Stand-in for the maker's web API calculations (calculate_goal, generate_estimation_graph,
// meals/calorie_matrix). Worked out from the request data and the user's stored records with common
// formulas: Mifflin-St Jeor basal metabolism, physical activity levels 1.50/1.75/2.00, 7200 kcal per kg
// of body fat, about 6 METs in the heart-rate zone.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class Calc {
    private Calc() {
    }

    /** Daily energy use in kcal: basal metabolism times the activity level factor. */
    static double totalOut(double weight, double height, String dateOfBirth, long sex, Long activityLevel) {
        int age = 30;
        if (dateOfBirth != null && dateOfBirth.length() >= 4) {
            age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(dateOfBirth.substring(0, 4));
        }
        double bmr = 10 * weight + 6.25 * height - 5 * age + (sex == 2 ? -161 : 5);
        double pal = activityLevel == null ? 1.75 : activityLevel <= 1 ? 1.5 : activityLevel == 2 ? 1.75 : 2.0;
        return bmr * pal;
    }

    /** calculate_goal: daily targets that take base_weight to goal_weight in the given days. */
    static JsonObject goal(JsonObject req) {
        JsonObject b = req.has("basic_user_data") ? req.getAsJsonObject("basic_user_data") : new JsonObject();
        double base = dbl(UserData.str(req, "base_weight"), 60);
        double target = dbl(UserData.str(req, "goal_weight"), base);
        Long days = UserData.num(req, "days");
        Long sex = UserData.num(b, "sex");
        double total = totalOut(base, dbl(UserData.str(b, "height"), 170), UserData.str(b, "date_of_birth"),
                sex == null ? 1 : sex, UserData.num(b, "physical_activity_level"));
        double deficit = days == null || days <= 0 ? 0 : Math.max(0, (base - target) * 7200 / days);
        double exercise = deficit / 2;
        Long type = UserData.num(b, "goal_calculation_type");
        Long zone = UserData.num(b, "zone_duration");
        if (type != null && type == 1 && zone != null) {
            // calculation type 1: the zone time is given (seconds), the exercise follows from it
            exercise = zone / 60.0 * (6 * 3.5 * base / 200);
        }
        double in = total - (deficit - exercise);
        Long givenIn = UserData.num(b, "goal_calorie_in");
        if (givenIn != null) {
            in = givenIn;
            exercise = Math.max(0, deficit - (total - in));
        }
        JsonObject calorieIn = new JsonObject();
        calorieIn.addProperty("goal_calorie_in_low", Math.round(in * 0.9));
        calorieIn.addProperty("goal_calorie_in_mid", Math.round(in));
        calorieIn.addProperty("goal_calorie_in_high", Math.round(in * 1.1));
        JsonObject g = new JsonObject();
        g.addProperty("zone_duration", Long.toString(Math.round(exercise / (6 * 3.5 * base / 200) * 60)));
        g.add("goal_calorie_in", calorieIn);
        g.addProperty("goal_total_calorie_out", Math.round(total + exercise));
        g.addProperty("goal_exercise_calorie_out", Math.round(exercise));
        JsonObject st = new JsonObject();
        st.addProperty("status_code", "0");
        JsonArray status = new JsonArray();
        status.add(st);
        JsonObject res = new JsonObject();
        res.addProperty("code", 0);
        res.add("status", status);
        res.add("goal_data", g);
        return res;
    }

    /**
     * generate_estimation_graph: coordinates 1 and 2 are the first and latest stored weights, 3 and 4 the
     * estimation from the latest weight today to the goal weight on the day the goal's daily deficit
     * (calorie out less calorie in) takes it there. Without a weight, a goal weight or a deficit there are none.
     */
    static JsonObject graph(UserData u) {
        JsonArray coords = new JsonArray();
        List<JsonObject> weights = u.select("body_weights", null, null, "asc");
        JsonObject goal = u.single("goal");
        JsonObject act = goal != null && goal.has("activity_goal") ? goal.getAsJsonObject("activity_goal") : new JsonObject();
        JsonObject body = goal != null && goal.has("body_goal") ? goal.getAsJsonObject("body_goal") : new JsonObject();
        String target = UserData.str(body, "weight");
        Long in = UserData.num(act, "calorie_in");
        Long out = UserData.num(act, "calorie_out");
        if (!weights.isEmpty() && target != null && in != null && out != null) {
            JsonObject last = weights.get(weights.size() - 1);
            double days = (dbl(UserData.str(last, "value"), 0) - dbl(target, 0)) * 7200 / (out - in);
            if (days > 0 && !Double.isInfinite(days)) {
                Calendar day = Calendar.getInstance();
                String today = String.format(Locale.US, "%tF", day);
                day.add(Calendar.DAY_OF_MONTH, (int) Math.ceil(days));
                String[][] points = {{UserData.day(weights.get(0)), UserData.str(weights.get(0), "value")},
                        {UserData.day(last), UserData.str(last, "value")}, {today, UserData.str(last, "value")},
                        {String.format(Locale.US, "%tF", day), target}};
                for (int i = 0; i < points.length; i++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("coordinates_id", i + 1);
                    c.addProperty("date", points[i][0]);
                    c.addProperty("weight", points[i][1]);
                    coords.add(c);
                }
            }
        }
        Long zone = UserData.num(act, "zone_duration");
        JsonObject calorieIn = new JsonObject();
        calorieIn.addProperty("goal_calorie_in_low", in == null ? 0 : Math.round(in * 0.9));
        calorieIn.addProperty("goal_calorie_in_mid", in == null ? 0 : in);
        calorieIn.addProperty("goal_calorie_in_high", in == null ? 0 : Math.round(in * 1.1));
        JsonObject cur = new JsonObject();
        cur.addProperty("zone_duration", zone == null ? 0 : zone);
        cur.add("goal_calorie_in", calorieIn);
        cur.addProperty("goal_total_calorie_out", out == null ? 0 : out);
        cur.addProperty("goal_exercise_calorie_out", out == null || in == null ? 0 : Math.max(0, out - in));
        cur.add("coordinates", coords);
        JsonObject res = new JsonObject();
        res.addProperty("code", 0);
        res.add("status_code", new JsonArray());
        res.add("current_data", cur);
        res.add("goal_data", new JsonArray());
        return res;
    }

    /** meals/calorie_matrix: the daily intake (goal, else estimated need) split over the meals. */
    static JsonObject calorieMatrix(UserData u) {
        JsonObject goal = u.single("goal");
        Long daily = goal != null && goal.has("activity_goal") ? UserData.num(goal.getAsJsonObject("activity_goal"), "calorie_in") : null;
        if (daily == null) {
            JsonObject acc = u.single("account");
            JsonObject basic = u.single("basic_info");
            List<JsonObject> w = u.select("body_weights", null, null, "desc");
            Long sex = UserData.num(acc, "sex");
            daily = Math.round(totalOut(w.isEmpty() ? 60 : dbl(UserData.str(w.get(0), "value"), 60), dbl(UserData.str(basic, "height"), 170),
                    UserData.str(acc, "date_of_birth"), sex == null ? 1 : sex, UserData.num(basic, "physical_activity_level")));
        }
        String[] meals = {"breakfast", "lunch", "dinner", "alcohol", "other"};
        double[] share = {0.30, 0.35, 0.35, 0.10, 0.10};
        JsonObject res = new JsonObject();
        for (int i = 0; i < meals.length; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("light", Math.round(daily * share[i] * 0.7));
            m.addProperty("normal", Math.round(daily * share[i]));
            m.addProperty("heavy", Math.round(daily * share[i] * 1.3));
            res.add(meals[i], m);
        }
        return res;
    }

    private static double dbl(String s, double dflt) {
        try {
            return s == null ? dflt : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
