package com.raltafen.dba;

import com.raltafen.dba.annotation.Repository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.spring.annotation.MapperScan;

/**
 * Stand-in for the dba library's configuration: registers the interfaces marked
 * {@link Repository} as mappers, their generic CRUD served by tk.mybatis mapper.
 */
@Configuration
@MapperScan(basePackages = "com.raltafen", annotationClass = Repository.class, mapperHelperRef = "dbaMapperHelper")
public class DBAConfiguration {

	@Bean
	public MapperHelper dbaMapperHelper() {
		return new DBAMapperHelper();
	}
}
