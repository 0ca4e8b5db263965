package com.mimevex.bi.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

/**
 * The host app: scans the library. Full bean names keep the auth and datapermission PermissionHandlerImpl apart.
 */
@SpringBootApplication(scanBasePackages = "com.mimevex.bi", nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
