/*
 * Declares the backend endpoints for Retrofit. Each method maps to one HTTP request whose relative
 * path is resolved against the Retrofit base URL. Each returns a Call that sends nothing until
 * execute() or enqueue() is called on it. Reads use GET with a path id or a query map, while
 * updates use PUT with the whole object as the JSON body.
 */
package com.norlarex.orderconfirmation.data.remote;

import com.selnenix.core.dto.UserDTO;
import com.selnenix.core.model.ApplicationVersion;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.model.Product;
import com.selnenix.core.model.Role;
import com.selnenix.core.model.Service;
import com.selnenix.core.model.User;
import com.selnenix.core.request.api.v1.OrderConfirmationRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerOrderRequest;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * Posts the UserDTO as the request body and parses the response as a User.
     */
    @POST("users/authenticate")
    Call<User> authenticateUser(@Body UserDTO userDTO);

    @GET("users/{id}")
    Call<User> getUser(@Path(value = "id") int id);

    /**
     * The configured converter serializes the plain String as the request body.
     */
    @POST("users/check-username-exists")
    Call<Boolean> checkUsernameExists(@Body String username);

    @GET("users/find-all-roles")
    Call<List<Role>> findAllUserRoles();

    @GET("companies/{id}")
    Call<Company> getCompany(@Path(value = "id") int id);

    /**
     * Each map entry becomes one query parameter, and an empty map adds none.
     */
    @GET("branches/{id}")
    Call<Branch> getBranch(@Path(value = "id") int id, @QueryMap Map<String, String> options);

    @PUT("branches")
    Call<Branch> updateBranch(@Body Branch branch);

    @GET("menus/{id}")
    Call<Menu> getMenu(@Path(value = "id") int id, @QueryMap Map<String, String> options);

    @GET("menus")
    Call<List<Menu>> getMenus(@QueryMap Map<String, String> options);

    @GET("categories")
    Call<List<Category>> getCategories(@QueryMap Map<String, String> options);

    @GET("customerorders")
    Call<List<CustomerOrder>> getCustomerOrders(@QueryMap Map<String, String> options);

    @GET("customerorders/{id}")
    Call<CustomerOrder> getCustomerOrder(@Path(value = "id") int customerOrderId);

    /**
     * The count and subtotal arrive as raw String bodies, which callers must parse.
     */
    @GET("customerorders/count")
    Call<String> getCountCustomerOrders(@QueryMap Map<String, String> options);

    @GET("customerorders/subtotal")
    Call<String> getSubTotalCustomerOrders(@QueryMap Map<String, String> options);

    /**
     * Sends the whole CustomerOrder as the body and reads the response as a CustomerOrder.
     */
    @PUT("customerorders/drivertostorenotificationstatus")
    Call<CustomerOrder> updateCustomerOrderDriverToStoreNotificationStatus(@Body CustomerOrder customerOrder);

    @PUT("customerorders")
    Call<CustomerOrder> updateCustomerOrder(@Body UpdateCustomerOrderRequest updateCustomerOrderRequest);

    @GET("optiongroups/menu")
    Call<List<OptionGroup>> getOptionGroupsByMenuID(@QueryMap Map<String, String> options);

    @PUT("options")
    Call<Option> updateOption(@Body Option option);

    @PUT("products")
    Call<Product> updateProduct(@Body Product product);

    @GET("services")
    Call<List<Service>> getServices(@QueryMap Map<String, String> options);

    @PUT("services")
    Call<Service> updateService(@Body Service service);

    @GET("applicationversions")
    Call<List<ApplicationVersion>> getApplicationVersions(@QueryMap Map<String, String> options);

    @GET("applicationversions/{id}")
    Call<ApplicationVersion> getApplicationVersionById(@Path(value = "id") int id);

    /**
     * Call<Void> discards the response body, so success can be told from the HTTP status alone.
     */
    @PUT("customerorders/orderconfirmationstatus")
    Call<Void> updateCustomerOrderOrderConfirmationStatus(@Body OrderConfirmationRequest orderConfirmationRequest);

}
