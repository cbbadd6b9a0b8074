// Stand-in for the CyreLio analytics SDK's event reporter (not to be had): keeps each reported event.
package report;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EventReporter {

    public static final class Report {
        public final String name;
        public final String category;
        public final double value;
        public final String sdkVersion;
        public final Map<?, ?> values;

        Report(String name, String category, double value, String sdkVersion, Map<?, ?> values) {
            this.name = name;
            this.category = category;
            this.value = value;
            this.sdkVersion = sdkVersion;
            this.values = values;
        }
    }

    public static final List<Report> reports = new ArrayList<>();

    private EventReporter() {
    }

    public static void report(String name, String category, double value, String sdkVersion, Map<?, ?> values) {
        reports.add(new Report(name, category, value, sdkVersion, values));
        Log.i("CyreLioSDK", "report " + name + " " + category + " " + value + " " + values);
    }
}
