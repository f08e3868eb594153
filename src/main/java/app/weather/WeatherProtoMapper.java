/*
 * Builds a PBWeather.WeatherGetInfoResult from a WeatherInfo model. Deviation and daylight are
 * always copied. The section and daily forecasts are converted into protobuf sets only when
 * present, with item lists truncated. The top-level city name is set, and the single built info
 * entry is added.
 */
package app.weather;

import com.ralvalia.ble.common.model.entity.WeatherInfo;
import com.ralvalia.watch.protocol.pb.entity.PBWeather;

import java.util.List;

public class WeatherProtoMapper {
    public static PBWeather.WeatherGetInfoResult toWeatherResult(WeatherInfo info) {
        PBWeather.WeatherInfo.Builder infoBuilder = PBWeather.WeatherInfo.newBuilder();
        // info and its weather detail are dereferenced without checks. Only the section and daily
        // parts may be null.
        WeatherInfo.WeatherDetail weatherDetail = info.getWeatherDetail();
        infoBuilder.setDeviation(weatherDetail.getDeviation());
        infoBuilder.setDaylight(weatherDetail.getDaylight());

        WeatherInfo.WeatherDetail.SectionWeather sectionWeather = weatherDetail.getSectionWeather();
        // Without section data the detail weather field stays unset.
        if (sectionWeather != null) {
            PBWeather.SectionWeatherSet.Builder sectionWeatherSetBuilder = PBWeather.SectionWeatherSet.newBuilder();
            sectionWeatherSetBuilder.setInterval(sectionWeather.getInterval());
            sectionWeatherSetBuilder.setStartTime(sectionWeather.getStartTime());
            sectionWeatherSetBuilder.setCityName(sectionWeather.getCityName());
            List<WeatherInfo.WeatherDetail.SectionWeather.SectionItem> items = sectionWeather.getItems();
            // The items list must be non-null. At most 24 entries are copied: 30 items yield the
            // first 24, and 10 items yield all 10.
            int count = Math.min(items.size(), 24);
            for (int i = 0; i < count; i++) {
                WeatherInfo.WeatherDetail.SectionWeather.SectionItem item = items.get(i);
                // Sunrise and sunset are cast to int, so values outside int range lose their high
                // bits.
                PBWeather.SectionWeatherItem sectionWeatherItem = PBWeather.SectionWeatherItem.newBuilder()
                        .setTemperature(item.getTemperature())
                        .setHumidity(item.getHumidity())
                        .setUv(item.getUv())
                        .setWindSpeed(item.getWindSpeed())
                        .setSunriseTime((int) item.getSunriseTime())
                        .setSunsetTime((int) item.getSunsetTime())
                        .setType(item.getType())
                        .build();
                sectionWeatherSetBuilder.addItem(sectionWeatherItem);
            }
            infoBuilder.setDetailWeather(sectionWeatherSetBuilder.build());
        }

        WeatherInfo.WeatherDetail.DailyWeather dailyWeather = weatherDetail.getDailyWeather();
        // Without daily data the simple weather field stays unset.
        if (dailyWeather != null) {
            PBWeather.DailyWeatherSet.Builder dailyWeatherSetBuilder = PBWeather.DailyWeatherSet.newBuilder();
            dailyWeatherSetBuilder.setFirstDateTime(dailyWeather.getFirstDateTime());
            dailyWeatherSetBuilder.setCityName(dailyWeather.getCityName());
            List<WeatherInfo.WeatherDetail.DailyWeather.DailyItem> items = dailyWeather.getItems();
            // At most 7 daily entries are copied: 10 items yield the first 7.
            int count = Math.min(items.size(), 7);
            for (int i = 0; i < count; i++) {
                WeatherInfo.WeatherDetail.DailyWeather.DailyItem item = items.get(i);
                PBWeather.DailyWeatherItem sectionWeatherItem = PBWeather.DailyWeatherItem.newBuilder()
                        .setDate(item.getDate())
                        .setType(item.getType())
                        .setMaxTemperature(item.getMaxTemperature())
                        .setMinTemperature(item.getMinTemperature())
                        .build();
                dailyWeatherSetBuilder.addItem(sectionWeatherItem);
            }
            infoBuilder.setSimpleWeather(dailyWeatherSetBuilder.build());
        }

        PBWeather.WeatherGetInfoResult.Builder resultBuilder = PBWeather.WeatherGetInfoResult.newBuilder();
        // This top-level city name is separate from the city names copied into each forecast set.
        resultBuilder.setCityName(info.getCityName());

        // The result always holds exactly one info entry.
        resultBuilder.addInfos(infoBuilder.build());
        return resultBuilder.build();
    }
}
