// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.CalendarApi: the calendar facade; this stand-in serves none of its reads, so the probe reports calendar.today missing.
package com.aetherianartificer.townstead.api.v1;

public final class CalendarApi {
}
