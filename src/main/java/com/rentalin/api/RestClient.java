package com.rentalin.api;

import android.os.Handler;
import android.os.Looper;

import com.rentalin.constant.AppConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance and one OkHttp client back every service created here.
 */
public class RestClient {
    /**
     * Retrofit requires the base URL to end in "/". The relative service paths, with no leading
     * slash, resolve beneath it. The system property "rentalin.api" points the app at another
     * backend, such as a stand-in on this machine.
     */
    private final String baseUrl = System.getProperty("rentalin.api", "https://api.example/");

    private Retrofit retrofit;

    private IndexService indexService;
    private GroupsService groupsService;
    private QuestionsService questionsService;
    private ChatService chatService;
    private UsersService usersService;

    public RestClient() {
        /*
        The following code aims to add the provided x-version to each request
         */
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // addHeader appends rather than replaces, so every request from these services carries
        // x-version 2.0.0 on top of its own headers.
        builder.addInterceptor(chain -> {
            Request request = chain.request()
                    .newBuilder()
                    .addHeader("x-version", AppConfig.VERSION)
                    .build();
            return chain.proceed(request);
        });

        // create a new Retrofit instance for the REST calls
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                // The callbacks update views, so they run on the main thread on any platform, not
                // only where Retrofit recognises Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        // Create different service instances
        indexService = retrofit.create(IndexService.class);
        // The service proxies are built once and reused. Getters return the same instances on
        // every call.
        groupsService = retrofit.create(GroupsService.class);
        questionsService = retrofit.create(QuestionsService.class);
        chatService = retrofit.create(ChatService.class);
        usersService = retrofit.create(UsersService.class);
    }

    public IndexService getIndexService() {
        return indexService;
    }

    public GroupsService getGroupsService() {
        return groupsService;
    }

    public QuestionsService getQuestionsService() { return questionsService; }

    public ChatService getChatService() { return chatService; }

    public UsersService getUsersService() { return usersService; }

    public String getBaseUrl() {
        return baseUrl;
    }
}
