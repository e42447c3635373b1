/*
 * Saves the entities in the order their references need: city, then a neighborhood that points at
 * it, then cuisines, then restaurants that point at all three. Everything runs inside one
 * try-with-resources block, so the context closes after the last result is printed. The restaurant
 * helper fills the fields the service queries below rely on: name, type, city, neighborhood,
 * active flag and one cuisine.
 */
package com.ro.lib.example;

import com.ro.lib.common.domain.venue.VenueType;
import com.ro.lib.common.entity.contact.CityEntity;
import com.ro.lib.common.entity.contact.NeighborhoodEntity;
import com.ro.lib.common.repo.CityRepository;
import com.ro.lib.common.repo.NeighborhoodRepository;
import com.ro.lib.config.LibraryConfig;
import com.ro.lib.content.entity.restaurant.CuisineEntity;
import com.ro.lib.content.entity.restaurant.RestaurantEntity;
import com.ro.lib.content.repo.CuisineRepository;
import com.ro.lib.content.repo.RestaurantRepository;
import com.ro.lib.content.service.RestaurantService;

import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Builds the library's Spring context on MariaDB, saves a city with two restaurants and prints
 * what a few RestaurantService queries return.
 */
public class Example {

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(LibraryConfig.class)) {
            CityEntity city = new CityEntity();
            city.setName("Cairo");
            // save returns the stored instance carrying its generated id, so city is reassigned
            // before city.getId() is read in the queries below.
            city = context.getBean(CityRepository.class).save(city);
            NeighborhoodEntity zamalek = new NeighborhoodEntity();
            zamalek.setName("Zamalek");
            zamalek.setShortName("Zamalek");
            zamalek.setCity(city);
            zamalek = context.getBean(NeighborhoodRepository.class).save(zamalek);
            CuisineRepository cuisineRepo = context.getBean(CuisineRepository.class);
            CuisineEntity italian = new CuisineEntity();
            italian.setName("Italian");
            CuisineEntity egyptian = new CuisineEntity();
            egyptian.setName("Egyptian");
            // Both cuisines are saved before any restaurant refers to them.
            cuisineRepo.save(Arrays.asList(italian, egyptian));
            RestaurantRepository restaurantRepo = context.getBean(RestaurantRepository.class);
            restaurantRepo.save(restaurant("Pasta Nile", city, zamalek, italian));
            restaurantRepo.save(restaurant("Koshary Corner", city, zamalek, egyptian));

            RestaurantService service = context.getBean(RestaurantService.class);
            // Page 0 with room for ten, sorted by name; the two restaurants saved above both fit
            // on it.
            for (RestaurantEntity restaurant : service.findByCityId(city.getId(), 0, 10, "name")) {
                System.out.println("Restaurant: " + restaurant.getName() + " at " + restaurant.getCleanUrl());
            }
            // Asks for at most five restaurants of this city whose names match the text "pas".
            for (RestaurantEntity restaurant : service.getSuggestionRestaurants("pas", 5, city.getId())) {
                System.out.println("Suggestion for 'pas': " + restaurant.getName());
            }
            // Lists the cuisines of the city's restaurants; with one restaurant per cuisine, both
            // Italian and Egyptian appear.
            for (CuisineEntity cuisine : service.getCityCuisines(city)) {
                System.out.println("Cuisine: " + cuisine.getName());
            }
        }
    }

    /**
     * Builds an unsaved restaurant whose short name equals its name and whose cuisine list holds
     * only the given cuisine.
     */
    private static RestaurantEntity restaurant(String name, CityEntity city, NeighborhoodEntity neighborhood,
            CuisineEntity cuisine) {
        RestaurantEntity restaurant = new RestaurantEntity();
        restaurant.setName(name);
        restaurant.setShortName(name);
        restaurant.setType(VenueType.REST);
        restaurant.setCity(city);
        restaurant.setNeighborhood(neighborhood);
        // Marked active, because some service queries, such as findByCity, leave inactive
        // restaurants out.
        restaurant.setActive(true);
        restaurant.setCuisines(Arrays.asList(cuisine));
        return restaurant;
    }
}
